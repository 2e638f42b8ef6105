/*
 * Tests links into the app and the drawer's items, each test in a fresh process from
 * AppStart.FreshProcess so the app's static state starts over. Each test does a full start through
 * AppStart.start, then reads the activities the app asked to start through AppStart.started. Each
 * started call forgets all pending start requests and returns only the latest match. A started("")
 * call therefore clears what the start itself opened, so later lookups see only the test's own
 * taps.
 */
package com.fentedex.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.AppStart;
import com.fentedex.news.R;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.util2.ServiceLocator;
import com.netease.tech.uibus.UIBusService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Links into the app (J04), the drawer's country (J72), data saver (J73), about and feedback (J74). */
@RunWith(AppStart.FreshProcess.class)
public class MainActivityLinksTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppStart.servers("stubs/news-api-sample.json");
    }

    @Test
    public void aMorebuzzLinkGivenToTheLauncherOpensTheArticle() throws Exception {
        // The launcher gets a VIEW intent carrying the app-scheme article link. The detail screen
        // must then receive the id a1 and the push-origin flag.
        AppStart.start(new Intent(Intent.ACTION_VIEW, Uri.parse("morebuzz://news_article_detail?id=a1")));
        Intent detail = AppStart.started("NewsDetailActivity");
        assertEquals("a1", detail.getStringExtra("key_news_id"));
        assertTrue(detail.getBooleanExtra("start_push_from_message", false));
    }

    @Test
    public void theAppRouterMapsEachHostToItsScreen() throws Exception {
        AppStart.start(new Intent(Intent.ACTION_MAIN));
        // Drops the launch's own start requests so that each later lookup sees only what the
        // router opened.
        AppStart.started("");
        // The router is taken from the service locator and called directly, without going through
        // an activity.
        UIBusService bus = ServiceLocator.getService(UIBusService.class);
        assertTrue(bus.openUri("morebuzz://news_video_detail?id=v1", null));
        assertNotNull(AppStart.started("RelatedVideoActivity"));
        assertTrue(bus.openUri("morebuzz://football_match_detail?id=m1", null));
        assertEquals("m1", AppStart.started("MatchDetailsActivity").getStringExtra("MATCH_ID"));
        // An article link with specialCoverageId opens the special topic screen instead of the
        // article, passing c1 as followId.
        assertTrue(bus.openUri("morebuzz://news_article_detail?id=a1&specialCoverageId=c1", null));
        assertEquals("c1", AppStart.started("SpecialTopicActivity").getStringExtra("followId"));
        // replies open their page but leave the link unhandled
        assertFalse(bus.openUri("morebuzz://replies_detail?postId=p1&commentId=c1", null));
        // Each started call clears the queue, so every openUri is checked before the next one.
        assertEquals("c1", AppStart.started("RepliesActivity").getStringExtra("key_comment_id"));
        // a missing id, an unknown host or another scheme open nothing
        assertFalse(bus.openUri("morebuzz://replies_detail?postId=p1", null));
        assertFalse(bus.openUri("morebuzz://news_article_detail", null));
        assertFalse(bus.openUri("morebuzz://unknown_host?id=1", null));
        assertFalse(bus.openUri("otherapp://news_article_detail?id=1", null));
        // Null here shows that none of the four failed links queued any start.
        assertNull(AppStart.started(""));
    }

    @Test
    public void theDrawerSwitchesCountryAndLanguageAndRestarts() throws Exception {
        MainActivity main = AppStart.start(new Intent(Intent.ACTION_MAIN));
        // after the first-run pick, the tip opens the picker once, with its close button
        assertTrue(AppStart.started("CountryManagerActivity").getBooleanExtra("show_close", false));
        // The drawer's country row asks for the picker again, and the picker is built from that
        // recorded intent.
        main.findViewById(R.id.country_language_container).performClick();
        CountryManagerActivity countries = Robolectric.buildActivity(CountryManagerActivity.class,
                AppStart.started("CountryManagerActivity")).setup().get();
        ViewGroup list = countries.findViewById(R.id.country_list);
        // Idles for a second so the picker can bind its rows before they are searched.
        AppStart.idleUntil(1, () -> false);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("Kenya - Kiswahili".equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                // Every row whose name matches is clicked. The checks below expect Kenya's country
                // and language to be saved, a restart of MainActivity to be requested, and the
                // picker to finish.
                row.performClick();
            }
        }
        assertEquals("ke", CountryManager.getSavedCountryCode());
        assertEquals("sw", CountryManager.getLanguageCode());
        Intent restart = AppStart.started("MainActivity");
        // CLEAR_TASK shows that the restart replaces the whole task instead of stacking a second
        // MainActivity.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(countries.isFinishing());
    }

    @Test
    public void theDataSaverSwitchTurnsOnAndOffAndIsReported() throws Exception {
        MainActivity main = AppStart.start(new Intent(Intent.ACTION_MAIN));
        SwitchCompat saveMode = main.findViewById(R.id.save_mode_switch);
        // Data saver starts off in a fresh process.
        assertFalse(saveMode.isChecked());
        saveMode.performClick();
        assertTrue(saveMode.isChecked());
        // The analytics event is read from Robolectric's captured log lines for the
        // FirebaseAnalytics tag, matched by its exact message including the noPic value.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.equals("event save_data Bundle[{noPic=true}]")));
        saveMode.performClick();
        assertFalse(saveMode.isChecked());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.equals("event save_data Bundle[{noPic=false}]")));
    }

    @Test
    public void aboutUsAndFeedbackOpenInTheWebContainer() throws Exception {
        MainActivity main = AppStart.start(new Intent(Intent.ACTION_MAIN));
        // Clears the start's own start requests so the WebViewActivity lookups see only the drawer
        // taps.
        AppStart.started("");
        main.findViewById(R.id.about_us_container).performClick();
        // The URL carries lang=en and country=ng, the values the default start ends with.
        assertEquals("https://www.news-app.example/about?lang=en&country=ng", AppStart.started("WebViewActivity").getStringExtra("url"));
        main.findViewById(R.id.feedback_container).performClick();
        assertEquals("https://www.news-app.example/feedback?lang=en&country=ng", AppStart.started("WebViewActivity").getStringExtra("url"));
    }
}
