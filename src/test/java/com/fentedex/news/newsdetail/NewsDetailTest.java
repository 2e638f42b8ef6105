package com.fentedex.news.newsdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.CommentInputDialogFragment;
import android.view.View;
import android.widget.EditText;

import com.fentedex.news.AppStart;
import com.fentedex.news.MainTabs;
import com.fentedex.news.R;
import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.base2.FollowLabelHolder;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.newsdetail.original.OriginalCommentPageActivity;
import com.fentedex.news.util2.RxBus;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * From the feed's row: the article (J20) with its hot and all comments (J25), the replies sheet of
 * a comment (J26), a reply posted from it once signed in (J24), and the copyright report (J15);
 * the like row's follow label beside a follow of the publisher; the original comments page opened
 * to write, left within its first second.
 */
@RunWith(AppStart.FreshProcess.class)
@Config(qualifiers = "w360dp-h900dp-xhdpi")
public class NewsDetailTest {

    /**
     * Loaded once for the whole class; every collection read or edited below (reports, comments,
     * articles, following) belongs to the API built from this sample.
     */
    @BeforeClass
    public static void servers() throws Exception {
        AppStart.servers("stubs/news-api-sample.json");
    }

    @Test
    public void theArticleShowsItsCommentsRepliesAndTakesAReplyAndACopyrightReport() throws Exception {
        // The splash runs first, and the main activity is then taken from AppStart; the article
        // opened is the feed row ArticleTap targets, whose TITLE is checked below.
        AppStart.splash(new Intent(Intent.ACTION_MAIN));
        MainActivity main = AppStart.main();
        NewsDetailActivity detail = ArticleTap.openArticle(main.getWindow().getDecorView());
        View page = detail.getWindow().getDecorView();
        // Comments load after the page opens, so the text dump waits until the "All comments"
        // header is shown, for up to 10 seconds.
        assertTrue(AppStart.idleUntil(10, () -> MainTabs.shownText(page, "All comments") != null));
        // Neighbouring shown texts are separated by newlines, so each contains check below fixes
        // both the texts and their order.
        String texts = AppStart.texts(page);
        assertTrue(texts, texts.contains(ArticleTap.TITLE + "\nDaily Harbour\n"));
        // The same comment from Sam must appear under both headers.
        assertTrue(texts, texts.contains("Hot comments\nSam\nLovely idea!") && texts.contains("All comments\nSam\nLovely idea!"));
        assertTrue(detail.findViewById(R.id.comment_bar).isShown());

        MainTabs.shownText(page, "Copyright issues").performClick();
        // The report is posted to the stub API, so the test waits for the reports collection to
        // gain an entry before reading the first one.
        AppStart.idleUntil(3, () -> AppStart.api.collection("reports").size() > 0);
        assertEquals("a1", AppStart.api.collection("reports").get(0).getAsJsonObject().get("contentId").getAsString());
        // getNextStartedActivity pops the intent Robolectric recorded, which here is the web page
        // started by the report tap.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(web.toUri(0), web.getStringExtra("url").contains("/copyright?articleId=a1"));

        MainTabs.shownText(page, "1").performClick(); // the comment's reply count
        AppStart.idleUntil(5, () -> false);
        // getLatestDialog returns the most recently shown dialog, which at this point is the
        // replies sheet.
        Dialog replies = ShadowDialog.getLatestDialog();
        String sheet = AppStart.texts(replies.getWindow().getDecorView());
        // The sheet starts with the parent comment under its reply count, and lists Kim's reply
        // with the @Sam prefix.
        assertTrue(sheet, sheet.contains("1 reply\nSam\nLovely idea!") && sheet.contains("Kim\n@Sam Agreed."));

        // The session is saved before Reply is tapped, so the reply flow runs signed in.
        AccountHelper.getInstance().saveAccountSession(detail, "0712345678", "access", "refresh", "u1");
        ArticleTap.tap(replies.getWindow().getDecorView(), "Reply to Sam");
        AppStart.idleUntil(2, () -> false);
        // The newest dialog is now the comment input, opened on top of the replies sheet, which
        // stays open.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.input_comment)).setText("Count me in");
        input.findViewById(R.id.send_btn).performClick();
        // The sheet shows the new reply with the @Sam prefix, while the stored text is the bare
        // input, as the loop below matches it.
        assertTrue(AppStart.idleUntil(10, () -> MainTabs.shownText(replies.getWindow().getDecorView(), "@Sam Count me in") != null));
        JsonObject reply = null;
        // Every stored comment is scanned, and if several have the same text the last one is kept.
        for (JsonElement comment : AppStart.api.collection("comments")) {
            if ("Count me in".equals(comment.getAsJsonObject().get("text").getAsString())) {
                reply = comment.getAsJsonObject();
            }
        }
        assertNotNull(reply);
        // postId is the article's topic id rather than its id, and replyTo points at the parent
        // comment c1.
        assertEquals("t-a1", reply.get("postId").getAsString());
        assertEquals("c1", reply.get("replyTo").getAsString());
    }

    @Test
    public void followingThePublisherLeavesTheLikeRowsOtherLabelUnfollowed() throws Exception {
        // The sample's a1 with a follow label (Riverside FC) besides its publisher, whom the page can follow.
        JsonObject a1 = AppStart.api.collection("articles").get(0).getAsJsonObject();
        // The article is edited before the splash, so the detail page built from it has one label
        // in its like row besides the publisher.
        a1.add("follows", new JsonParser().parse("[{\"id\":\"team1\",\"name\":\"Riverside FC\",\"followType\":\"Team\",\"isFollowed\":false}]"));
        a1.getAsJsonObject("publisher").addProperty("type", "NewsSource");
        AppStart.splash(new Intent(Intent.ACTION_MAIN));
        MainActivity main = AppStart.main();
        NewsDetailActivity detail = ArticleTap.openArticle(main.getWindow().getDecorView());
        // The page's own label object is held here, so the checks below see any change the page
        // makes to it in place.
        FollowLabelData label = detail.likeItem.data.detail.follows.get(0);
        assertEquals("team1", label.id);

        ArticleTap.press(detail.findViewById(R.id.follow_button)); // follows Daily Harbour
        // The follow is done once the stub API's following collection has an entry.
        assertTrue(AppStart.idleUntil(8, () -> AppStart.api.collection("following").size() > 0));
        // A condition that never holds turns this into a plain one-second wait, letting any update
        // after the follow response run before the label is checked.
        AppStart.idleUntil(1, () -> false);
        // Following the publisher must not mark the team label as followed.
        assertFalse(label.isFollowed);

        // This is a separate object that shares only the id with the page's label.
        FollowLabelData team = new FollowLabelData();
        team.id = "team1";
        team.isFollowed = true;
        RxBus.getDefault().post(new FollowLabelHolder(team));
        // The assertion comes right after post with no idling in between, so the page's label must
        // be updated while the event is being posted.
        assertTrue(label.isFollowed);
    }

    @Test
    public void theCommentsPageOpenedToWriteCanBeLeftWithinItsFirstSecond() throws Exception {
        // Only the id and topic id are set, and that is all the page needs here.
        ListArticle article = new ListArticle();
        article.id = "a2";
        article.topicId = "t-a2";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OriginalCommentPageActivity.class)
                .putExtra("article", article).putExtra("show_input", true);
        // setup takes the page through create, start and resume, so the delayed input is already
        // scheduled.
        ActivityController<OriginalCommentPageActivity> page = Robolectric.buildActivity(OriginalCommentPageActivity.class, intent).setup();
        // The back press and pause come before the one-second delay has run.
        page.get().onBackPressed();
        page.pause();
        AppStart.idleUntil(2, () -> false); // the second passes while the page slides away: no input comes up on it
        // TAG_ARTICLE is the tag the comment input is added under, as the final check shows.
        assertNull(page.get().getSupportFragmentManager().findFragmentByTag("TAG_ARTICLE"));
        // The first page is fully destroyed, and the wait after it lets any of its leftover
        // callbacks run before a second page is built.
        page.stop().destroy();
        AppStart.idleUntil(2, () -> false);

        // Left open, the page brings up the comment input after the second.
        OriginalCommentPageActivity open = Robolectric.buildActivity(OriginalCommentPageActivity.class, intent).setup().get();
        AppStart.idleUntil(2, () -> false);
        // instanceof is also false on null, so this fails if no fragment was added.
        assertTrue(open.getSupportFragmentManager().findFragmentByTag("TAG_ARTICLE") instanceof CommentInputDialogFragment);
    }
}
