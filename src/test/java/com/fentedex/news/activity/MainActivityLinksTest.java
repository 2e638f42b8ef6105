package com.fentedex.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowLog;

/** Links into the app (J04), the drawer's country (J72), data saver (J73), about and feedback (J74). */
@RunWith(MainActivityLinksTest.FreshProcess.class)
public class MainActivityLinksTest {

    /** Each test in a process (sandbox) of its own, as App's static singletons expect. */
    public static class FreshProcess extends RobolectricTestRunner {
        public FreshProcess(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquireClass("process." + method.getName()).build();
        }
    }

    @BeforeClass
    public static void servers() throws Exception {
        AppStart.servers("stubs/news-api-sample.json");
    }

    /** The launcher with the intent, then MainActivity with the intent the launcher gave it. */
    static MainActivity start(Intent intent) throws Exception {
        AppStart.splash(intent);
        Intent[] main = new Intent[1];
        AppStart.idleUntil(30, () -> main[0] != null || (main[0] = started("MainActivity")) != null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main[0]).setup().get();
        AppStart.idleUntil(5, () -> false);
        return activity;
    }

    /** The latest start of the screen ("": of any) since the last look, or null; all are then forgotten. */
    static Intent started(String screen) {
        Intent found = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (found == null && next.getComponent().getClassName().endsWith(screen)) {
                found = next;
            }
        }
        return found;
    }

    @Test
    public void aMorebuzzLinkGivenToTheLauncherOpensTheArticle() throws Exception {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("morebuzz://news_article_detail?id=a1")));
        Intent detail = started("NewsDetailActivity");
        assertEquals("a1", detail.getStringExtra("key_news_id"));
        assertTrue(detail.getBooleanExtra("start_push_from_message", false));
    }

    @Test
    public void theAppRouterMapsEachHostToItsScreen() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        started("");
        UIBusService bus = ServiceLocator.getService(UIBusService.class);
        assertTrue(bus.openUri("morebuzz://news_video_detail?id=v1", null));
        assertNotNull(started("RelatedVideoActivity"));
        assertTrue(bus.openUri("morebuzz://football_match_detail?id=m1", null));
        assertEquals("m1", started("MatchDetailsActivity").getStringExtra("MATCH_ID"));
        assertTrue(bus.openUri("morebuzz://news_article_detail?id=a1&specialCoverageId=c1", null));
        assertEquals("c1", started("SpecialTopicActivity").getStringExtra("followId"));
        // replies open their page but leave the link unhandled
        assertFalse(bus.openUri("morebuzz://replies_detail?postId=p1&commentId=c1", null));
        assertEquals("c1", started("RepliesActivity").getStringExtra("key_comment_id"));
        // a missing id, an unknown host or another scheme open nothing
        assertFalse(bus.openUri("morebuzz://replies_detail?postId=p1", null));
        assertFalse(bus.openUri("morebuzz://news_article_detail", null));
        assertFalse(bus.openUri("morebuzz://unknown_host?id=1", null));
        assertFalse(bus.openUri("otherapp://news_article_detail?id=1", null));
        assertNull(started(""));
    }

    @Test
    public void theDrawerSwitchesCountryAndLanguageAndRestarts() throws Exception {
        MainActivity main = start(new Intent(Intent.ACTION_MAIN));
        // after the first-run pick, the tip opens the picker once, with its close button
        assertTrue(started("CountryManagerActivity").getBooleanExtra("show_close", false));
        main.findViewById(R.id.country_language_container).performClick();
        CountryManagerActivity countries = Robolectric.buildActivity(CountryManagerActivity.class,
                started("CountryManagerActivity")).setup().get();
        ViewGroup list = countries.findViewById(R.id.country_list);
        AppStart.idleUntil(1, () -> false);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("Kenya - Kiswahili".equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                row.performClick();
            }
        }
        assertEquals("ke", CountryManager.getSavedCountryCode());
        assertEquals("sw", CountryManager.getLanguageCode());
        Intent restart = started("MainActivity");
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(countries.isFinishing());
    }

    @Test
    public void theDataSaverSwitchTurnsOnAndIsReported() throws Exception {
        MainActivity main = start(new Intent(Intent.ACTION_MAIN));
        SwitchCompat saveMode = main.findViewById(R.id.save_mode_switch);
        assertFalse(saveMode.isChecked());
        saveMode.performClick();
        assertTrue(saveMode.isChecked());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.equals("event save_data Bundle[{noPic=true}]")));
    }

    @Test
    public void aboutUsAndFeedbackOpenInTheWebContainer() throws Exception {
        MainActivity main = start(new Intent(Intent.ACTION_MAIN));
        started("");
        main.findViewById(R.id.about_us_container).performClick();
        assertEquals("https://www.news-app.example/about?lang=en&country=ng", started("WebViewActivity").getStringExtra("url"));
        main.findViewById(R.id.feedback_container).performClick();
        assertEquals("https://www.news-app.example/feedback?lang=en&country=ng", started("WebViewActivity").getStringExtra("url"));
    }
}
