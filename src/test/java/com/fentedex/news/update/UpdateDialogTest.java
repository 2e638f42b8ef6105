/*
 * Shows the update prompt with two change lines and presses each button in turn. Skip only closes
 * it. "Try now" and "do not ask again" each also call the listener, in the order pressed. Every
 * button dismisses the dialog, so it is shown again before each press.
 */
package com.fentedex.news.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.transsnet.news.more.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    /** J89: the update prompt lists the changes; skip only closes it, try now and don't ask again tell the listener. */
    @Test
    public void buttonsCloseThePromptAndTellTheListener() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        // Two change lines, so the description list's adapter is expected to hold two items.
        UpdateDialog dialog = new UpdateDialog(activity, Arrays.asList("Faster start", "Fixes"));
        // The listener is assigned to the field directly before show().
        dialog.listener = new UpdateDialog.UpdateDialogListener() {
            @Override
            public void onDoNotAsk() {
                calls.add("do not ask");
            }

            @Override
            public void onTryNow() {
                calls.add("try now");
            }
        };
        dialog.show();
        RecyclerView list = dialog.findViewById(R.id.rl_new_description);
        assertEquals(2, list.getAdapter().getItemCount());
        dialog.findViewById(R.id.tv_skip).performClick();
        assertFalse(dialog.isShowing());
        // Skip closed the prompt without calling the listener.
        assertTrue(calls.isEmpty());
        dialog.show();
        dialog.findViewById(R.id.rl_try_now).performClick();
        dialog.show();
        dialog.findViewById(R.id.tv_do_not_ask_again).performClick();
        // Exactly these two calls, in click order.
        assertEquals(Arrays.asList("try now", "do not ask"), calls);
        // The last button also closed the prompt.
        assertFalse(dialog.isShowing());
    }
}
