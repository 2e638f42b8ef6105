/*
 * Runs the reading-history path. It opens an article from the main screen and lets it stay open
 * for a while. It then opens the history screen from the drawer's history entry and checks that
 * the article is listed with its publisher. Finally it taps the entry and checks that the article
 * opens again. The qualifiers fix a 360 x 640 dp xhdpi screen, so views are laid out at phone
 * size. ArticleTap supplies the opening, the press and the title that the checks use.
 */
package com.fentedex.news.history;

import static org.junit.Assert.assertTrue;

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
import org.robolectric.annotation.Config;

/** J88: an article read for a while is in the drawer's history, and its row opens it again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReadHistoryTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppStart.servers("stubs/news-api-sample.json");
    }

    @Test
    public void aReadArticleIsInTheHistoryAndOpensFromIt() throws Exception {
        AppStart.splash(new Intent(Intent.ACTION_MAIN));
        MainActivity main = AppStart.main();
        ArticleTap.openArticle(main.getWindow().getDecorView());
        // A condition that is never true makes this a plain wait for the whole time, covering the
        // reading time noted.
        AppStart.idleUntil(6, () -> false); // read for five seconds

        ArticleTap.press(main.findViewById(R.id.history_container));
        // The press on the history entry is expected to start ReadHistoryActivity, which
        // ArticleTap.started returns.
        ReadHistoryActivity history = ArticleTap.started(ReadHistoryActivity.class);
        View screen = history.getWindow().getDecorView();
        // The history list fills in asynchronously, so the wait result itself is asserted.
        assertTrue(AppStart.idleUntil(10, () -> MainTabs.shownText(screen, ArticleTap.TITLE) != null));
        String texts = AppStart.texts(screen);
        // The publisher must sit on the line right after the title, as texts joins the shown texts
        // with newlines.
        assertTrue(texts, texts.contains(ArticleTap.TITLE + "\nDaily Harbour"));
        // openArticle is given the history screen's views this time, so the tap comes from the
        // history row.
        NewsDetailActivity again = ArticleTap.openArticle(screen);
        assertTrue(AppStart.texts(again.getWindow().getDecorView()).contains(ArticleTap.TITLE));
    }
}
