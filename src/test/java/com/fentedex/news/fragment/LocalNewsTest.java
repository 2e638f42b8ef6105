/*
 * Runs the Local channel end to end against stub servers. It starts the app from the splash, waits
 * for the server's channels, opens the Local tab and checks that only the served location's
 * articles show, under a location row. It then taps that row and builds the city picker that the
 * main screen started for a result. A state is picked, then a city, and the result is handed back
 * so the feed reloads for the new city. Finding pages, rows and texts uses helpers shared from
 * NewsFeedTest.
 */
package com.fentedex.news.fragment;

import static com.fentedex.news.fragment.NewsFeedTest.lay;
import static com.fentedex.news.fragment.NewsFeedTest.page;
import static com.fentedex.news.fragment.NewsFeedTest.row;
import static com.fentedex.news.fragment.NewsFeedTest.rows;
import static com.fentedex.news.fragment.NewsFeedTest.tab;
import static com.fentedex.news.fragment.NewsFeedTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentedex.news.AppStart;
import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.activity.SelectCityOrStateActivity;
import com.fentedex.news.data.ChannelItem;
import com.fentedex.news.viewholder.LocationViewHolder2;
import com.transsnet.news.more.common.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Local tab from the start: the articles followed for the user's city (J10), and picking another city (J17). */
@RunWith(RobolectricTestRunner.class)
public class LocalNewsTest {

    /**
     * Runs once for the class, so the stub servers are loaded from the sample JSON before any
     * activity starts.
     */
    @BeforeClass
    public static void servers() throws Exception {
        AppStart.servers("stubs/news-api-sample.json");
    }

    /** The first row of list that reads text. */
    static View rowWith(RecyclerView list, String text) {
        // Only children the RecyclerView has laid out are searched. The list must be laid out tall
        // enough first, or a row below the visible area gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theLocalFeedShowsTheCitysArticlesAndAPickedCityReloadsIt() throws Exception {
        AppStart.splash(new Intent(Intent.ACTION_MAIN));
        // The main screen is only taken once the channel list holds more than one item, since the
        // channel pages are built from that list.
        AppStart.idleUntil(20, () -> ChannelItem.getChannelItems().size() > 1);
        MainActivity main = AppStart.main();
        // The fragment is located by its channel_id argument, and it exists before its tab is
        // tapped.
        ArticleListFragment local = page(main, "local");
        tab(main, "Local");

        // J10: the server's location (Harbourtown) is in the city list, so its articles show under a location row
        AppStart.idleUntil(10, () -> texts(rows(local)).contains("Harbourtown market reopens"));
        // The row texts are passed as the failure message, so a failing run prints what the feed
        // actually shows.
        assertTrue(texts(rows(local)), texts(rows(local)).contains("Harbourtown market reopens"));
        // The Ikeja article is also in the stubs but must stay hidden until the city changes,
        // which the later reload checks.
        assertFalse(texts(rows(local)), texts(rows(local)).contains("Ikeja road works end early"));
        View location = row(rows(local), LocationViewHolder2.class);
        assertTrue(texts(location), texts(location).contains("Harbourtown"));

        // J17: the location row opens the city picker; picking Ikeja returns is_area_changed and the feed reloads for Ikeja
        location.performClick();
        // Robolectric records the start for a result instead of launching the activity, so the
        // test builds the picker itself from the same intent.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SelectCityOrStateActivity.class.getName(), open.getComponent().getClassName());
        SelectCityOrStateActivity pick = Robolectric.buildActivity(SelectCityOrStateActivity.class, open).setup().get();
        // A 4000 px height makes the list bind all its area rows, so rowWith can find any of them.
        RecyclerView cities = lay(pick.findViewById(R.id.rv_area_list), 1080, 4000);
        rowWith(cities, "Lagos").performClick();
        // Tapping Lagos changes the list's rows, so it is laid out again before Ikeja can be found
        // among them.
        rowWith(lay(cities, 1080, 4000), "Ikeja").performClick();
        assertTrue(pick.isFinishing());
        Intent result = shadowOf(pick).getResultIntent();
        assertTrue(result.getBooleanExtra("is_area_changed", false));
        // Sends the picker's result to the main screen's onActivityResult under the same request
        // intent, as a real return would.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, result);
        AppStart.idleUntil(10, () -> texts(rows(local)).contains("Ikeja road works end early"));
        assertTrue(texts(rows(local)), texts(rows(local)).contains("Ikeja road works end early"));
        // The Harbourtown article must be gone, so the reload replaces the feed rather than
        // appending to it.
        assertFalse(texts(rows(local)), texts(rows(local)).contains("Harbourtown market reopens"));
        assertTrue(texts(row(rows(local), LocationViewHolder2.class)), texts(row(rows(local), LocationViewHolder2.class)).contains("Ikeja"));
    }
}
