package com.fentedex.news.newsdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.fentedex.news.AppStart;
import com.fentedex.news.MainTabs;
import com.fentedex.news.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** For the detail area's tests: finds a shown text, taps a feed row, opens the article it starts. */
public final class ArticleTap {
    /**
     * Title of the sample feed's article, whose id is a1.
     */
    public static final String TITLE = "Town library opens a new reading garden";

    /** Waits for text under root and taps the list row (or the view) that shows it. */
    public static void tap(View root, String text) throws InterruptedException {
        // Waits up to 60 for the text; on failure the message lists every shown text.
        assertTrue(text + " in\n" + AppStart.texts(root), AppStart.idleUntil(60, () -> MainTabs.shownText(root, text) != null));
        View row = MainTabs.shownText(root, text);
        // Climbs to the nearest clickable ancestor, stopping at a RecyclerView's child, the row,
        // or at the top of the view tree.
        while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView) && !row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        press(row);
    }

    /** Clicks the view; only what the click starts is left to read. */
    public static void press(View view) {
        // Earlier starts are dropped so started() reads only what this click launched.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // performClick is false when no click listener ran.
        assertTrue(view.toString(), view.performClick());
    }

    /** The activity the last tap started, checked and built as Robolectric does. */
    public static <T extends android.app.Activity> T started(Class<T> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps the sample article's row in the screen and opens the article it starts, with its page loaded. */
    public static NewsDetailActivity openArticle(View screen) throws InterruptedException {
        tap(screen, TITLE);
        // peek leaves the intent queued for started() below.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("a1", intent.getStringExtra("key_news_id"));
        NewsDetailActivity detail = started(NewsDetailActivity.class);
        assertTrue(AppStart.idleUntil(10, () -> detail.article != null));
        WebView web = detail.findViewById(R.id.web_view);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100); // the page has loaded
        AppStart.idleUntil(2, () -> false);
        return detail;
    }
}
