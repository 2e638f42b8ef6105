/*
 * Tests two report bottom sheets hosted in a FragmentActivity: the other-reason dialog passes its
 * trimmed text to its listener, and the not-interested dialog reports once and removes itself.
 * show() adds the sheet under the tag "report" and idles the main looper, so the fragment
 * transaction runs and the view exists before the test reads it.
 */
package com.fentedex.news.detailmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.transsnet.news.more.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J15: the report sheets' "other" reason reaches its listener trimmed, and a "not interested"
 * choice reports once and closes the sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportDialogsTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own host activity.
     */
    private final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    private View show(BaseBottomDialogFragment dialog) {
        dialog.show(host.getSupportFragmentManager(), "report");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getView();
    }

    @Test
    public void otherReasonGoesToTheInputListener() {
        OtherReportInputDialog dialog = OtherReportInputDialog.newInstance();
        // A one-element array lets the lambda store the text it receives.
        String[] reason = new String[1];
        dialog.setInputListener(content -> reason[0] = content);
        View root = show(dialog);
        ((EditText) root.findViewById(R.id.other_input)).setText("  wrong facts ");
        root.findViewById(R.id.other_submit).performClick();
        assertEquals("wrong facts", reason[0]);
    }

    @Test
    public void notInterestedReportsOnceAndCloses() {
        NotInterestDialog dialog = NotInterestDialog.newInstance();
        int[] reports = new int[1];
        dialog.setReportListener(() -> reports[0]++);
        show(dialog).findViewById(R.id.show_less).performClick();
        // Idling lets the dismiss transaction finish before the fragment manager is asked for the
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reports[0]);
        assertNull(host.getSupportFragmentManager().findFragmentByTag("report"));
    }
}
