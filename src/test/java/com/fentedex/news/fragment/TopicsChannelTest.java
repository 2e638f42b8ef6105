/*
 * Opens the News tab through MainTabs, switches to the Topics channel and checks the
 * FollowRecommendFragment page it shows. First it checks the default channel's follows. After a
 * tap on the second entry of the page's channel strip, it checks that channel's follows. Texts are
 * compared as the newline-joined strings that NewsFeedTest.texts builds, so the order of views
 * matters.
 */
package com.fentedex.news.fragment;

import static com.fentedex.news.fragment.NewsFeedTest.tab;
import static com.fentedex.news.fragment.NewsFeedTest.texts;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentedex.news.AppStart;
import com.fentedex.news.MainTabs;
import com.fentedex.news.R;
import com.fentedex.news.activity.MainActivity;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Topics channel (J49) with the follow tab's channel config served: its channel strip, and each channel's follows. */
@RunWith(RobolectricTestRunner.class)
public class TopicsChannelTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppStart.servers("stubs/news-api-sample.json");
    }

    @Test
    public void theTopicsChannelShowsItsChannelsAndTheirFollows() throws Exception {
        MainActivity main = MainTabs.open(R.id.tab_news);
        tab(main, "Topics");
        // Keeps the view of the last FollowRecommendFragment among NewsFragment's child fragments.
        // It stays null if there is none.
        View page = null;
        for (Fragment shown : main.getSupportFragmentManager().getFragments()) {
            for (Fragment channel : shown instanceof NewsFragment ? shown.getChildFragmentManager().getFragments() : Collections.<Fragment>emptyList()) {
                page = channel instanceof FollowRecommendFragment ? channel.getView() : page;
            }
        }
        // Copied into a final local for the lambdas, since page is reassigned inside the loop.
        View topics = page;
        // laid lays the page out again on each poll, so rows bound since the last pass are
        // counted.
        AppStart.idleUntil(10, () -> texts(laid(topics)).contains("Daily Harbour"));
        // The strip's two entries come first, then the current channel's name. The third line
        // therefore changes from Recommended to Popular after the tap below.
        assertTrue(texts(page), texts(page).startsWith("Recommended\nPopular\nRecommended\n") && texts(page).contains("Daily Harbour\nLocal news\n"));

        RecyclerView strip = page.findViewById(R.id.tabLayout);
        // The strip is a RecyclerView, and child 1 is its second entry. It can be clicked because
        // the earlier laid calls have laid the page out.
        strip.getChildAt(1).performClick();
        AppStart.idleUntil(10, () -> texts(laid(topics)).contains("#Daily Harbour\n1\n"));
        assertTrue(texts(page), texts(page).startsWith("Recommended\nPopular\nPopular\nFollow\n#Daily Harbour\n1\n"));
    }

    /** The page laid out on a phone's screen. */
    private static View laid(View page) {
        // Exact 1080 x 1920 specs give the page a fixed phone size whatever its layout params say.
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 1920);
        return page;
    }
}
