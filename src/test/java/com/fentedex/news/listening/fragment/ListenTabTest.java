package com.fentedex.news.listening.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fentedex.news.AppStart;
import com.fentedex.news.MainTabs;
import com.fentedex.news.R;
import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.listening.SubscriptionStore;
import com.fentedex.news.listening.activity.PodcastAuthorActivity;
import com.fentedex.news.listening.activity.PodcastDetailActivity;
import com.fentedex.news.listening.player.PlayerServiceManager;
import com.fentedex.news.listening.service.AudioPlayerService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The Listening tab (J36): the podcast authors; an author opens its episode list (J40), which the sort toggle turns round, its first episode its page (J38) with the recommended podcasts, which plays it in the player service with the mini player on the main screen (J39). Following a podcast author keeps the podcasts subscribed before (each test a process of its own, as after a restart). */
@RunWith(AppStart.FreshProcess.class)
@Config(qualifiers = "h1500dp")
public class ListenTabTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppStart.servers("stubs/news-api-sample.json");
    }

    @Test
    public void theListeningTabShowsThePodcastAuthorsAndAnAuthorOpensItsEpisodes() throws Exception {
        MainActivity main = MainTabs.open(R.id.tab_listening);
        String texts = AppStart.texts(main.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Briefing Studio"));

        MainTabs.tapRow(main.getWindow().getDecorView(), "Briefing Studio");
        Intent author = MainTabs.started();
        assertEquals(PodcastAuthorActivity.class.getName(), author.getComponent().getClassName());
        PodcastAuthorActivity page = Robolectric.buildActivity(PodcastAuthorActivity.class, author).setup().get();
        AppStart.idleUntil(8, () -> false);
        texts = AppStart.texts(page.getWindow().getDecorView());
        assertTrue(texts, texts.indexOf("Evening briefing") < texts.indexOf("Midday briefing"));
        // The sort toggle lists them oldest first, numbered from 1; a second tap turns it back.
        page.findViewById(R.id.iv_order).performClick();
        AppStart.idleUntil(8, () -> false);
        texts = AppStart.texts(page.getWindow().getDecorView());
        assertTrue(texts, texts.contains("1\nMorning briefing") && texts.indexOf("Morning briefing") < texts.indexOf("Midday briefing")
                && texts.indexOf("Midday briefing") < texts.indexOf("Evening briefing"));
        page.findViewById(R.id.iv_order).performClick();
        AppStart.idleUntil(8, () -> false);

        MainTabs.tapRow(page.getWindow().getDecorView(), "Evening briefing");
        Intent episode = MainTabs.started();
        assertEquals(PodcastDetailActivity.class.getName(), episode.getComponent().getClassName());
        // What Android does on bindService and Robolectric leaves out: the player service is created and its binder handed over.
        AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AudioPlayerService.class), service.onBind(new Intent()));
        PodcastDetailActivity detail = Robolectric.buildActivity(PodcastDetailActivity.class, episode).setup().get();
        AppStart.idleUntil(8, () -> false);
        texts = AppStart.texts(detail.getWindow().getDecorView());
        assertTrue(texts, texts.contains("The evening's stories in six minutes.") && texts.contains("Tech Hour"));
        assertEquals("au3", PlayerServiceManager.getInstance().getPlayer().getCurrentArticleId());
        assertTrue(main.findViewById(R.id.audio_player_fold_progress_view).isShown());
    }

    @Test
    public void followingAPodcastAuthorKeepsThePodcastsSubscribedBefore() throws Exception {
        // Tech Hour was subscribed in an earlier run of the app; this process holds no subscriptions in memory yet.
        SharedPreferences badges = RuntimeEnvironment.getApplication().getSharedPreferences("africa_news_badge", 0);
        badges.edit().putString("subscribed_new_pod_cast", "[{\"id\":\"p6\",\"name\":\"Tech Hour\",\"followType\":\"Audio\"}]").commit();
        MainActivity main = MainTabs.open(R.id.tab_listening);
        MainTabs.tapRow(main.getWindow().getDecorView(), "Briefing Studio");
        PodcastAuthorActivity page = Robolectric.buildActivity(PodcastAuthorActivity.class, MainTabs.started()).setup().get();
        AppStart.idleUntil(8, () -> false);

        page.findViewById(R.id.fb_follow).performClick();
        assertTrue(AppStart.idleUntil(8, () -> AppStart.api.collection("following").size() > 0));
        AppStart.idleUntil(1, () -> false);
        List<String> ids = new ArrayList<>();
        for (FollowLabelData subscription : SubscriptionStore.getSubscriptions()) {
            ids.add(subscription.id);
        }
        assertEquals("[p4, p6]", ids.toString());
        String stored = badges.getString("subscribed_new_pod_cast", "");
        assertTrue(stored, stored.contains("\"p4\"") && stored.contains("\"p6\""));
    }
}
