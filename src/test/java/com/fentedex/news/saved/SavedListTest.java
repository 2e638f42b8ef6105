/*
 * Opens the sample article and signs in. It saves the article through the detail page's "more"
 * sheet and checks the stub server's favourites and the first-save notice. It then adds a second
 * favourite straight into the stub and opens the saved list from the main screen's drawer. The
 * list row opens the article, and in edit mode the row is checked and deleted. The server then
 * holds only the injected item and the row is gone. Each step consumes the started-activity intent
 * of the one before, so the order of the steps matters.
 */
package com.fentedex.news.saved;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.fentedex.news.AppStart;
import com.fentedex.news.MainTabs;
import com.fentedex.news.R;
import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.detailmore.FirstSaveActivity;
import com.fentedex.news.detailmore.ReportActivity;
import com.fentedex.news.newsdetail.ArticleTap;
import com.fentedex.news.newsdetail.NewsDetailActivity;
import com.fentedex.news.offline.OfflineActivity;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J86: signed in, the article's "more" sheet saves it (the first save shows its notice); J87: it is
 * in the drawer's saved list, whose row opens it, and an edit deletes it there and on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SavedListTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppStart.servers("stubs/news-api-sample.json");
    }

    @Test
    public void anArticleSavedFromItsPageIsInTheSavedListUntilDeleted() throws Exception {
        AppStart.splash(new Intent(Intent.ACTION_MAIN));
        MainActivity main = AppStart.main();
        NewsDetailActivity detail = ArticleTap.openArticle(main.getWindow().getDecorView());
        // The session is saved only once the page is open, so the save request goes out signed in.
        AccountHelper.getInstance().saveAccountSession(detail, "0712345678", "access", "refresh", "u1");
        ArticleTap.press(detail.findViewById(R.id.more_btn));
        ReportActivity more = ArticleTap.started(ReportActivity.class);
        // The condition is never true, so this only idles the screen for the full limit before
        // tapping.
        AppStart.idleUntil(2, () -> false);
        ArticleTap.tap(more.getWindow().getDecorView(), "Save for later");
        // Exactly one favourite, the sample article a1, reaches the server.
        assertTrue(AppStart.idleUntil(5, () -> AppStart.api.collection("favourites").size() == 1));
        assertEquals("a1", AppStart.api.collection("favourites").get(0).getAsJsonObject().get("contentId").getAsString());
        assertTrue(AppStart.idleUntil(5, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        // The first save opens the notice screen; getNext consumes it so later checks see only
        // newer starts.
        assertEquals(FirstSaveActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // A second favourite placed directly in the stub makes the list hold two items, so
        // deleting one leaves one.
        AppStart.api.collection("favourites").add(new JsonParser().parse("{\"id\":\"m2\",\"contentId\":\"m2\",\"contentType\":0,\"showStyle\":2,\"title\":\"Two rivers at dawn\",\"imgUrls\":[\"http://127.0.0.1/r1.jpg\"]}"));

        ArticleTap.press(main.findViewById(R.id.saved_container));
        // The saved list is shown by OfflineActivity.
        View saved = ArticleTap.started(OfflineActivity.class).getWindow().getDecorView();
        assertTrue(AppStart.idleUntil(10, () -> MainTabs.shownText(saved, ArticleTap.TITLE) != null));
        // The row shows the title followed by its source name.
        assertTrue(AppStart.texts(saved), AppStart.texts(saved).contains("Edit\n" + ArticleTap.TITLE + "\nDaily Harbour"));
        assertNotNull(MainTabs.shownText(saved, "Two rivers at dawn"));
        ArticleTap.tap(saved, ArticleTap.TITLE);
        assertEquals("a1", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("key_news_id"));

        ArticleTap.tap(saved, "Edit");
        // In edit mode a tap checks the row instead of opening it, so the delete button reads
        // "Delete (1)".
        ArticleTap.tap(saved, ArticleTap.TITLE); // checks the row
        ArticleTap.tap(saved, "Delete (1)");
        // Only the injected favourite is left on the server.
        assertTrue(AppStart.idleUntil(5, () -> AppStart.api.collection("favourites").size() == 1));
        assertTrue(AppStart.idleUntil(3, () -> MainTabs.shownText(saved, ArticleTap.TITLE) == null));
        assertNull(MainTabs.shownText(saved, ArticleTap.TITLE));
    }
}
