/*
 * Robolectric tests run each in a fresh process against the sample API stubs, with extra feed
 * articles added before the class runs. The first test finds feed rows by their view-holder class
 * and follows each click through the intent it starts, checking the target activity and the
 * parcelled extra. The second test sends MainActivity to the channel editor and hands the editor's
 * result back by hand. The third test swaps the headline block between refreshes and waits on the
 * card's flip timer.
 */
package com.fentedex.news.fragment;

import static com.fentedex.news.fragment.NewsFeedTest.count;
import static com.fentedex.news.fragment.NewsFeedTest.next;
import static com.fentedex.news.fragment.NewsFeedTest.page;
import static com.fentedex.news.fragment.NewsFeedTest.row;
import static com.fentedex.news.fragment.NewsFeedTest.rows;
import static com.fentedex.news.fragment.NewsFeedTest.tab;
import static com.fentedex.news.fragment.NewsFeedTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fentedex.news.AppStart;
import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.activity.TabAdjustActivity;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.newsdetail.NewsDetailActivity;
import com.fentedex.news.video.ui.RelatedVideoActivity;
import com.fentedex.news.viewholder.ArticleHolder2;
import com.fentedex.news.viewholder.HeadlineHolder;
import com.fentedex.news.viewholder.HeadlineNormalHolder;
import com.fentedex.news.viewholder.NewsArticleViewHolder;
import com.fentedex.news.viewholder.SpecialCoverageHolder;
import com.fentedex.news.viewholder.VideoCardViewHolder;
import com.google.gson.JsonParser;
import com.transsnet.news.more.common.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The feed's multi-picture, video and flipping headline cards (J12), and the channel editor's return to the channel the user was on (J18). */
@RunWith(AppStart.FreshProcess.class)
public class FeedCardsTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppStart.servers("stubs/news-api-sample.json");
        // showStyle 2 with three pictures is the card the test finds as an ArticleHolder2 row.
        AppStart.api.collection("articles").add(new JsonParser().parse("{\"id\":\"m1\",\"channelId\":\"for_you\",\"title\":\"Three views of the new bridge\",\"showStyle\":2,"
                + "\"imgUrls\":[\"http://127.0.0.1/b1.jpg\",\"http://127.0.0.1/b2.jpg\",\"http://127.0.0.1/b3.jpg\"],\"publisher\":{\"authorId\":\"p1\",\"name\":\"Daily Harbour\"}}"));
        // showStyle 6 with one video gives a VideoCardViewHolder row; the test checks the video's
        // title and publisher name on it.
        AppStart.api.collection("articles").add(new JsonParser().parse("{\"id\":\"vc1\",\"channelId\":\"for_you\",\"title\":\"Making bread at home\",\"showStyle\":6,\"videos\":[{\"id\":\"v1\","
                + "\"title\":\"Making bread at home\",\"coverUrls\":[\"http://127.0.0.1/v1.jpg\"],\"duration\":\"02:10\",\"publisher\":{\"authorId\":\"p3\",\"name\":\"Kitchen Hour\"}}]}"));
        // Expected to render as a NewsArticleViewHolder row showing this title.
        AppStart.api.collection("articles").add(new JsonParser().parse("{\"id\":\"bc1\",\"channelId\":\"for_you\",\"title\":\"Letters of the week\",\"showStyle\":11}"));
        // Expected as a SpecialCoverageHolder row, whose click starts no activity.
        AppStart.api.collection("articles").add(new JsonParser().parse("{\"id\":\"sc1\",\"channelId\":\"for_you\",\"title\":\"Election week\",\"showStyle\":19}"));
        // Even with an empty videos list this still makes a video card, which is why the test
        // counts two of them.
        AppStart.api.collection("articles").add(new JsonParser().parse("{\"id\":\"vc2\",\"channelId\":\"for_you\",\"title\":\"Coming soon\",\"showStyle\":6,\"videos\":[]}"));
    }

    @Test
    public void theMultiPictureAndVideoCardsShowAndOpenTheArticleAndTheVideo() throws Exception {
        AppStart.splash(new Intent(Intent.ACTION_MAIN));
        MainActivity main = AppStart.main();
        ArticleListFragment forYou = page(main, "for_you");
        // Rows arrive after the feed loads, so the test waits for the video card before looking
        // anything up.
        AppStart.idleUntil(10, () -> row(rows(forYou), VideoCardViewHolder.class) != null);
        View pictures = row(rows(forYou), ArticleHolder2.class);
        View video = row(rows(forYou), VideoCardViewHolder.class);
        assertTrue(texts(rows(forYou)), texts(pictures).contains("Three views of the new bridge"));
        assertTrue(texts(video), texts(video).contains("Making bread at home") && texts(video).contains("Kitchen Hour"));
        assertTrue(texts(rows(forYou)), texts(row(rows(forYou), NewsArticleViewHolder.class)).contains("Letters of the week"));
        assertEquals(2, count(rows(forYou), VideoCardViewHolder.class));

        // Consumes any intent already started, so each later next() returns the one started by the
        // click just made.
        next();
        pictures.performClick();
        Intent article = next();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        // The multi-picture card passes article m1 itself.
        assertEquals("m1", ((ListArticle) article.getParcelableExtra("article")).id);
        // The video card opens the related-video page with its first video, v1, not the card's id
        // vc1.
        video.performClick();
        Intent related = next();
        assertEquals(RelatedVideoActivity.class.getName(), related.getComponent().getClassName());
        assertEquals("v1", ((ListVideo) related.getParcelableExtra("video")).id);
        row(rows(forYou), SpecialCoverageHolder.class).performClick();
        // A null here means the special coverage click started no activity.
        assertNull(next());
    }

    @Test
    public void afterTheChannelEditorTheFeedStaysOnTheChannelTheUserWasReading() throws Exception {
        AppStart.splash(new Intent(Intent.ACTION_MAIN));
        MainActivity main = AppStart.main();
        // The ViewPager that holds one page per channel.
        ViewPager pages = main.findViewById(R.id.news_content);
        tab(main, "Sports");
        assertEquals("Sports", pages.getAdapter().getPageTitle(pages.getCurrentItem()));

        main.findViewById(R.id.tab_settings).performClick();
        // The editor is started for a result, which is what lets the choice come back to
        // MainActivity.
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        // The editor is built from the very intent that main sent.
        TabAdjustActivity editor = Robolectric.buildActivity(TabAdjustActivity.class, edit.intent).setup().get();
        editor.findViewById(R.id.tab_close).performClick();
        // The editor's result code and intent are delivered to MainActivity by hand, as the system
        // would on return.
        shadowOf(main).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // A condition that is never true just runs the looper for the whole period.
        AppStart.idleUntil(2, () -> false);
        // Closing the editor must not move the pager away from Sports.
        assertEquals("Sports", pages.getAdapter().getPageTitle(pages.getCurrentItem()));
    }

    @Test
    public void theFlippingHeadlineCardShowsEveryHeadlineAndANewBlockAtOnce() throws Exception {
        AppStart.splash(new Intent(Intent.ACTION_MAIN));
        MainActivity main = AppStart.main();
        ArticleListFragment forYou = page(main, "for_you");
        // The first load's headline row must be present before the block is replaced.
        AppStart.idleUntil(10, () -> row(rows(forYou), HeadlineHolder.class) != null);
        // the next load's headline block is the flipping card
        AppStart.api.collection("headlines").set(0, new JsonParser().parse("{\"headlinesCount\":12,\"headlines\":[{\"id\":\"hl1\",\"title\":\"Bridge opens to traffic\",\"showStyle\":1,"
                + "\"imgUrls\":[\"http://127.0.0.1/hl1.jpg\"]},{\"id\":\"hl2\",\"title\":\"Ferry timetable changes\",\"showStyle\":1}]}"));
        // The refresh loads the replaced block, which renders as a HeadlineNormalHolder card.
        forYou.refresh();
        AppStart.idleUntil(10, () -> row(rows(forYou), HeadlineNormalHolder.class) != null);
        View card = row(rows(forYou), HeadlineNormalHolder.class);
        TextView title = card.findViewById(R.id.tv_title);
        assertEquals("Bridge opens to traffic", title.getText().toString());
        // after five seconds it flips to the next headline, one without a picture
        AppStart.idleUntil(7, () -> "Ferry timetable changes".equals(title.getText().toString()));
        // idleUntil's result is not asserted, so this check is what proves the flip happened
        // within the wait.
        assertEquals("Ferry timetable changes", title.getText().toString());

        // a load with another block shows its first headline on the same card at once
        AppStart.api.collection("headlines").set(0, new JsonParser().parse("{\"headlinesCount\":23,\"headlines\":[{\"id\":\"hl3\",\"title\":\"Market reopens\",\"showStyle\":1,"
                + "\"imgUrls\":[\"http://127.0.0.1/hl3.jpg\"]},{\"id\":\"hl4\",\"title\":\"School term dates\",\"showStyle\":1},{\"id\":\"hl5\",\"title\":\"Harbour lights\",\"showStyle\":1}]}"));
        forYou.refresh();
        // "23 more" comes from the new block's headlinesCount.
        AppStart.idleUntil(3, () -> texts(card).contains("23 more"));
        // The same view is reused, not replaced by a new row.
        assertSame(card, row(rows(forYou), HeadlineNormalHolder.class));
        assertTrue(texts(card), texts(card).contains("23 more"));
        // The new block's first headline shows at once, without waiting for a flip.
        assertEquals("Market reopens", title.getText().toString());
    }
}
