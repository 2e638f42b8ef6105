/*
 * Runs the News tab end to end against stub servers and holds static helpers that LocalNewsTest
 * also uses. Class setup adds ten for-you articles, a hobby config and a list ad to the stub
 * collections. The single test starts from the splash and walks the feed in a fixed order: the
 * sports tab, the follow cards, a refresh that brings the ad and the interests prompt, opening an
 * article, liking and sharing a card, then the not-interested and report menu. Later steps read
 * state left by earlier ones, such as f1's stored like and the shown card count, so the steps
 * can't be reordered freely. Server effects are checked by reading the stub collections.
 */
package com.fentedex.news.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.AppStart;
import com.fentedex.news.activity.InterestsSettingActivity;
import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.data.ChannelItem;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.detailmore.ReportActivity;
import com.fentedex.news.newsdetail.NewsDetailActivity;
import com.fentedex.news.viewholder.AdHolder;
import com.fentedex.news.viewholder.ArticleCardViewHolder;
import com.fentedex.news.viewholder.ArticleHolder3;
import com.fentedex.news.viewholder.FollowRecommendHolder;
import com.transsnet.news.more.common.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The News tab from the start: channels, the for-you feed with its follow cards and list ad, opening, liking, sharing and reporting a card (J08, J09, J12-J16). */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppStart.servers("stubs/news-api-sample.json");
        for (int i = 1; i <= 10; i++) {
            // Adds articles f1 to f10, all with like "0" and publisher p1. Only f1 gets showStyle
            // 7, and the later card steps expect Story 1 in the ArticleCardViewHolder row, so they
            // depend on this value.
            AppStart.api.collection("articles").add(new JsonParser().parse("{\"id\":\"f" + i + "\",\"channelId\":\"for_you\",\"topicId\":\"t-f" + i
                    + "\",\"title\":\"Story " + i + "\",\"showStyle\":" + (i == 1 ? 7 : 1) + ",\"like\":\"0\",\"likeNum\":0,\"publisher\":{\"authorId\":\"p1\",\"name\":\"Daily Harbour\"}}"));
        }
        // The configValue is itself a JSON string, hence the double escaping. It holds one hobby,
        // id h1, named Music.
        AppStart.api.collection("configs").add(new JsonParser().parse("{\"configKey\":\"user_hobby_config\",\"configValue\":\"[{\\\"id\\\":\\\"h1\\\",\\\"name\\\":\\\"Music\\\"}]\"}"));
        // One ad for the ListAd spot. The feed only shows it after its next load.
        AppStart.api.collection("ads").add(new JsonParser().parse("{\"adSpots\":[{\"spotId\":\"ListAd\",\"ads\":[{\"imgUrl\":\"http://127.0.0.1/ad.png\",\"linkUrl\":\"https://www.news.example/ad\"}]}]}"));
    }

    /**
     * The channel page is created asynchronously, so this polls find until it appears. If the wait
     * times out, find is called once more and may return null.
     */
    static ArticleListFragment page(MainActivity main, String channelId) throws InterruptedException {
        AppStart.idleUntil(10, () -> find(main, channelId) != null);
        return find(main, channelId);
    }

    static ArticleListFragment find(MainActivity main, String channelId) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsFragment) {
                for (Fragment page : f.getChildFragmentManager().getFragments()) {
                    // Every child fragment of NewsFragment is expected to have arguments. One
                    // without arguments would throw a NullPointerException here.
                    if (channelId.equals(page.getArguments().getString("channel_id"))) {
                        return (ArticleListFragment) page;
                    }
                }
            }
        }
        return null;
    }

    /** The feed laid out tall enough to hold all its rows. */
    static RecyclerView rows(ArticleListFragment page) {
        // 20000 px is tall enough for the RecyclerView to bind every row. row, count and texts
        // only see children that have been laid out.
        return lay(page.getView().findViewById(R.id.article_recycler), 1080, 20000);
    }

    static RecyclerView lay(RecyclerView list, int width, int height) {
        // EXACTLY specs force the size whatever the layout params say. Helpers call lay on each
        // read so that rows added since the last pass get bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, width, height);
        return list;
    }

    /** The texts of the shown text views under view, one per line. */
    static String texts(View view) {
        // A view that is INVISIBLE or GONE contributes nothing, and neither do its children. So
        // contains checks only match text a user could see.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Each TextView adds its text and a newline, then its children follow depth first. For
        // example, a row holding a title view and then a publisher view gives
        // "Title\nPublisher\n".
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        // The instanceof test is part of the loop condition, so a plain View runs no iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** The first row whose holder is of the class. */
    static View row(RecyclerView list, Class<?> holder) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // isInstance also matches subclasses of the holder class.
            if (holder.isInstance(list.getChildViewHolder(list.getChildAt(i)))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the channel tab that reads name. */
    static void tab(MainActivity main, String name) {
        // The first child of the tab layout holds the tab views, and each one is cast to TextView.
        // Every tab whose text matches is clicked, not only the first.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabLayout)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (name.equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
                tabs.getChildAt(i).performClick();
            }
        }
    }

    /**
     * Only rows that are laid out are counted, so the list should be laid out first, as rows does.
     */
    static int count(RecyclerView list, Class<?> holder) {
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            n += holder.isInstance(list.getChildViewHolder(list.getChildAt(i))) ? 1 : 0;
        }
        return n;
    }

    static Intent next() {
        // Each call takes the next recorded start off the application's queue. Calling it twice
        // gives two different intents, or null once the queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static JsonObject item(String collection, String key, String value) {
        // Scans the stub collection in order and returns the first object whose key, read as a
        // string, equals value. It returns null if none match.
        for (int i = 0; i < AppStart.api.collection(collection).size(); i++) {
            JsonObject o = AppStart.api.collection(collection).get(i).getAsJsonObject();
            if (o.has(key) && value.equals(o.get(key).getAsString())) {
                return o;
            }
        }
        return null;
    }

    @Test
    public void theForYouFeedShowsFollowCardsAndTheAdAndItsCardsOpenLikeShareAndReport() throws Exception {
        AppStart.splash(new Intent(Intent.ACTION_MAIN));
        // the server's channels come while the splash shows (NewsFragment reads them once)
        AppStart.idleUntil(20, () -> ChannelItem.getChannelItems().size() > 1);
        MainActivity main = AppStart.main();
        // The page is first taken once its follow-recommend row is bound, since the follow steps
        // below need it.
        ArticleListFragment forYou = page(main, "for_you");
        AppStart.idleUntil(10, () -> row(rows(forYou), FollowRecommendHolder.class) != null);

        // J08: the sports tab shows its channel's articles
        ArticleListFragment sports = page(main, "sports");
        // The sports page was found before the tap, so this only switches the pager.
        tab(main, "Sports");
        AppStart.idleUntil(10, () -> texts(rows(sports)).contains("Riverside FC win the derby"));
        assertTrue(texts(rows(sports)), texts(rows(sports)).contains("Riverside FC win the derby"));
        tab(main, "For You");
        // A condition that is never true turns idleUntil into a plain wait for the full time, here
        // letting the switch back settle.
        AppStart.idleUntil(2, () -> false);

        // J09: the follow cards; following one stores it and puts a new card in its place
        RecyclerView cards = row(rows(forYou), FollowRecommendHolder.class).findViewById(R.id.ry_recommend);
        // The follow card list is laid out 4000 px wide, so at least its first two cards are
        // bound.
        lay(cards, 4000, 600);
        assertTrue(texts(cards), texts(cards.getChildAt(0)).contains("Daily Harbour") && texts(cards.getChildAt(1)).contains("Weather Desk"));
        // A new author, p5, is added before following, so the server has a card to put in place of
        // the followed one.
        AppStart.api.collection("authors").add(new JsonParser().parse("{\"id\":\"p5\",\"name\":\"Garden Club\",\"followType\":\"Author\"}"));
        // Follows the second card. The wait requires both that its id, p2, reaches the following
        // collection and that Garden Club now shows in that slot.
        cards.getChildAt(1).findViewById(R.id.followButton).performClick();
        AppStart.idleUntil(10, () -> item("following", "id", "p2") != null && texts(lay(cards, 4000, 600).getChildAt(1)).contains("Garden Club"));
        assertNotNull(item("following", "id", "p2"));
        assertTrue(texts(cards), texts(cards.getChildAt(1)).contains("Garden Club"));
        // the list ad: the slot shows at the next load, and its close removes it
        forYou.refresh();
        AppStart.idleUntil(10, () -> row(rows(forYou), AdHolder.class) != null);
        // J16: the second for-you load asks for the user's interests
        Intent interests = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(InterestsSettingActivity.class.getName(), interests.getComponent().getClassName());
        InterestsSettingActivity pick = Robolectric.buildActivity(InterestsSettingActivity.class, interests).setup().get();
        assertTrue(texts(pick.getWindow().getDecorView()), texts(pick.getWindow().getDecorView()).contains("3"));
        pick.findViewById(R.id.skip_view).performClick();
        assertTrue(pick.isFinishing());
        // The ad row's close button. After a pause, no AdHolder row may remain.
        row(rows(forYou), AdHolder.class).findViewById(R.id.close_ad).performClick();
        AppStart.idleUntil(2, () -> false);
        assertEquals(null, row(rows(forYou), AdHolder.class));

        // J12: a tap on a row opens the article
        View story = row(rows(forYou), ArticleHolder3.class);
        // The row's texts are taken before the tap and compared with the title of the article
        // passed in the intent.
        String title = texts(story);
        story.performClick();
        Intent open = next();
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(title, title.contains(((ListArticle) open.getParcelableExtra("article")).title));

        // J13: the card's like reaches the server; J14: its share offers the installed apps and sends the link
        View card = row(rows(forYou), ArticleCardViewHolder.class);
        assertTrue(texts(card), texts(card).contains("Story 1"));
        card.findViewById(R.id.like_container).performClick();
        // Waits until the stub's f1 record shows like "1", proving the tap reached the server.
        AppStart.idleUntil(5, () -> "1".equals(item("articles", "id", "f1").get("like").getAsString()));
        assertEquals("1", item("articles", "id", "f1").get("like").getAsString());
        // Registers a share target with an ACTION_SEND text/plain filter, so the share dialog
        // lists it as its first entry.
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter sends = new IntentFilter(Intent.ACTION_SEND);
        sends.addCategory(Intent.CATEGORY_DEFAULT);
        sends.addDataType("text/plain");
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(whatsapp, sends);
        card.findViewById(R.id.share_container).performClick();
        AppStart.idleUntil(2, () -> false);
        // The share sheet is a dialog. Its target list is laid out before its first entry is
        // tapped.
        RecyclerView targets = ShadowDialog.getLatestDialog().findViewById(R.id.recommend_recycler);
        lay(targets, 1080, 400).getChildAt(0).performClick();
        Intent share = next();
        assertEquals("com.whatsapp", share.getComponent().getPackageName());
        // The shared text must carry the article id f1.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("f1"));

        // J15: "not interested" from the card's menu takes the card out of the feed; a report reaches the server
        int cardsShown = count(rows(forYou), ArticleCardViewHolder.class);
        card.findViewById(R.id.not_interest).performClick();
        // The card's menu starts ReportActivity, which the test builds from the recorded intent.
        ReportActivity menu = Robolectric.buildActivity(ReportActivity.class, next()).setup().get();
        menu.findViewById(R.id.not_interest).performClick();
        AppStart.idleUntil(1, () -> false);
        menu.findViewById(R.id.show_less).performClick();
        AppStart.idleUntil(2, () -> false);
        assertTrue(menu.isFinishing());
        assertEquals(cardsShown - 1, count(rows(forYou), ArticleCardViewHolder.class));
        // A second menu is opened, this time from an ArticleHolder3 row, and it is used to send a
        // report instead.
        row(rows(forYou), ArticleHolder3.class).findViewById(R.id.not_interest).performClick();
        menu = Robolectric.buildActivity(ReportActivity.class, next()).setup().get();
        menu.findViewById(R.id.report).performClick();
        AppStart.idleUntil(1, () -> false);
        menu.findViewById(R.id.fake).performClick();
        AppStart.idleUntil(5, () -> AppStart.api.collection("reports").size() > 0);
        // Exactly one report must reach the stub server.
        assertEquals(1, AppStart.api.collection("reports").size());
    }
}
