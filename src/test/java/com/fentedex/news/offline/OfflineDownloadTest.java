/*
 * Opens the offline page from the main screen's drawer, starts downloading the preselected
 * channels, and waits until the sample article is listed. It then stops the stub API and taps that
 * article. The detail intent must carry the offline-mode flag, and the title must still appear, so
 * the page is filled from the stored copy.
 */
package com.fentedex.news.offline;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.fentedex.news.AppStart;
import com.fentedex.news.MainTabs;
import com.fentedex.news.R;
import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.newsdetail.ArticleTap;
import com.fentedex.news.newsdetail.NewsDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J85: the drawer's offline page downloads the chosen channels, and an article opens from the stored copy. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OfflineDownloadTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppStart.servers("stubs/news-api-sample.json");
    }

    @Test
    public void theChosenChannelsDownloadAndAnArticleOpensOffline() throws Exception {
        // The app passes through its splash screen before the main activity is picked up.
        AppStart.splash(new Intent(Intent.ACTION_MAIN));
        MainActivity main = AppStart.main();
        ArticleTap.press(main.findViewById(R.id.offline));
        View offline = ArticleTap.started(OfflineActivity.class).getWindow().getDecorView();
        // tap waits for the label to show, then clicks the row or view that holds it.
        ArticleTap.tap(offline, "Start download"); // the first two channels are chosen
        assertTrue(AppStart.idleUntil(10, () -> MainTabs.shownText(offline, ArticleTap.TITLE) != null));
        // The joined on-screen text pins the order: page actions, then the channel name, then its
        // stories in sequence.
        assertTrue(AppStart.texts(offline), AppStart.texts(offline).contains("Clear\nSettings\nFor You\nRain expected over the weekend\n" + ArticleTap.TITLE));

        // From here any API request fails, so the article must open from what was downloaded.
        AppStart.api.stop(); // offline now
        ArticleTap.tap(offline, ArticleTap.TITLE);
        // peek leaves the intent queued, so started() can still take it next.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertTrue(intent.getBooleanExtra("key_offline_mode", false));
        NewsDetailActivity detail = ArticleTap.started(NewsDetailActivity.class);
        assertTrue(AppStart.idleUntil(10, () -> MainTabs.shownText(detail.getWindow().getDecorView(), ArticleTap.TITLE) != null));
    }
}
