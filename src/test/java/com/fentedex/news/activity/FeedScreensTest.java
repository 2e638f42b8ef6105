/*
 * Drives the News tab's own screens after a full start. It waits for the for-you page to bind its
 * headline block, then switches to the headlines channel and checks that a sample story shows
 * there. Next it opens the headlines page from the block's more button, opens the channel editor,
 * removes Sports, and hands the editor's result back to MainActivity to check the tab bar. The
 * static helpers find the NewsFragment, its per-channel pages, its tabs and its view holders. They
 * also force a fixed layout on each RecyclerView so its rows exist without a real window.
 */
package com.fentedex.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.AppStart;
import com.fentedex.news.data.ChannelItem;
import com.fentedex.news.fragment.ArticleListFragment;
import com.fentedex.news.fragment.NewsFragment;
import com.fentedex.news.viewholder.HeadlineHolder;
import com.transsnet.news.more.common.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The feed's own screens from the News tab: the headlines channel and page, the channel editor (J11, J18). */
@RunWith(RobolectricTestRunner.class)
public class FeedScreensTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppStart.servers("stubs/news-api-sample.json");
    }

    /**
     * Collects texts depth-first, one per line, skipping any view that is not VISIBLE and
     * everything under it. Unlike AppStart.texts, it does not require the view to be on screen,
     * and an empty TextView still adds a blank line.
     */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /**
     * Measures and lays out the list at exactly 1080 by 5000 px so the RecyclerView binds rows for
     * that area. Callers lay it out again before each read so items loaded later get views.
     */
    static RecyclerView lay(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    /**
     * Returns the first NewsFragment among MainActivity's fragments, or null before one is
     * attached.
     */
    static NewsFragment news(MainActivity main) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsFragment) {
                return (NewsFragment) f;
            }
        }
        return null;
    }

    /**
     * Returns the laid-out article list of the child page whose channel_id argument matches. It
     * returns null while that page has no view yet.
     */
    static RecyclerView page(MainActivity main, String channelId) {
        for (android.support.v4.app.Fragment f : news(main).getChildFragmentManager().getFragments()) {
            if (channelId.equals(f.getArguments().getString("channel_id")) && f.getView() != null) {
                return lay(f.getView().findViewById(R.id.article_recycler));
            }
        }
        return null;
    }

    /**
     * The tab bar's texts, used both for checks and as failure messages.
     */
    static String tabs(MainActivity main) {
        return texts(main.findViewById(R.id.tabLayout));
    }

    /**
     * The tab views sit inside the tab layout's first child. Every tab whose text equals name is
     * clicked, and none is clicked if nothing matches.
     */
    static void tab(MainActivity main, String name) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabLayout)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (name.equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
                tabs.getChildAt(i).performClick();
            }
        }
    }

    /**
     * Returns the first bound row whose view holder is an instance of type, or null. Only bound
     * rows count, so the list must be laid out first.
     */
    static View holder(RecyclerView list, Class<?> type) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (type.isInstance(list.getChildViewHolder(list.getChildAt(i)))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theHeadlinesChannelAndPageShowTheHeadlinesAndTheChannelEditorHidesAChannel() throws Exception {
        AppStart.splash(new Intent(Intent.ACTION_MAIN));
        // Waits until more than one channel is known, so the tab bar is built with the server's
        // channels.
        AppStart.idleUntil(20, () -> ChannelItem.getChannelItems().size() > 1);
        MainActivity main = AppStart.main();
        // The for-you page must have bound its headline block before the tab switch and the more
        // button are used.
        AppStart.idleUntil(10, () -> page(main, "for_you") != null && holder(page(main, "for_you"), HeadlineHolder.class) != null);

        // J11: the headlines channel, and the page the for-you headline block opens
        tab(main, "Headlines");
        // The headline page loads asynchronously, so the wait runs first and the assert then reads
        // the loaded list.
        AppStart.idleUntil(10, () -> texts(page(main, "headline")).contains("Rain expected over the weekend"));
        assertTrue(texts(page(main, "headline")), texts(page(main, "headline")).contains("Rain expected over the weekend"));
        tab(main, "For You");
        holder(page(main, "for_you"), HeadlineHolder.class).findViewById(R.id.tv_more).performClick();
        // The more button only records a start request, so HeadlineActivity is built by hand from
        // that intent.
        Intent open = shadowOf(main).getNextStartedActivity();
        HeadlineActivity headlines = Robolectric.buildActivity(HeadlineActivity.class, open).setup().get();
        RecyclerView list = headlines.findViewById(R.id.article_recycler);
        // lay runs on every poll so that items arriving after setup get bound.
        AppStart.idleUntil(10, () -> texts(lay(list)).contains("Rain expected over the weekend"));
        String shown = texts(headlines.getWindow().getDecorView());
        // The first visible text must be the For You title, which ties the page to the channel of
        // the block that opened it.
        assertTrue(shown, shown.startsWith("For You\n") && shown.contains("Rain expected over the weekend"));

        // J18: the settings icon opens the channel editor; hiding Sports there takes its tab away
        assertTrue(tabs(main), tabs(main).contains("Sports"));
        // The settings button lives in NewsFragment's view, not the activity's, and the editor is
        // started for a result.
        news(main).getView().findViewById(R.id.tab_settings).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TabAdjustActivity.class.getName(), edit.intent.getComponent().getClassName());
        TabAdjustActivity editor = Robolectric.buildActivity(TabAdjustActivity.class, edit.intent).setup().get();
        // Enters editing with edit_channel before the rows' remove buttons are tapped.
        editor.findViewById(R.id.edit_channel).performClick();
        RecyclerView channels = lay(editor.findViewById(R.id.tab_recycler));
        for (int i = 0; i < channels.getChildCount(); i++) {
            // Rows are matched by their first text, so the remove button is tapped on each row
            // that starts with Sports.
            if (texts(channels.getChildAt(i)).startsWith("Sports")) {
                channels.getChildAt(i).findViewById(R.id.remove_channel).performClick();
            }
        }
        // Closing must finish the editor; its result code and intent are then passed to
        // MainActivity through receiveResult.
        editor.findViewById(R.id.tab_close).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(main).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Gives MainActivity time to rebuild the tab bar from the result before the checks.
        AppStart.idleUntil(2, () -> false);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Sports is gone while Headlines stays, so only the removed channel left the tab bar.
        assertFalse(tabs(main), tabs(main).contains("Sports"));
        assertTrue(tabs(main), tabs(main).contains("Headlines"));
    }
}
