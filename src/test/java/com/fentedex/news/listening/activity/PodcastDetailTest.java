package com.fentedex.news.listening.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.fentedex.news.AppStart;
import com.fentedex.news.MainTabs;
import com.fentedex.news.R;
import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.listening.player.PlayerServiceManager;
import com.fentedex.news.listening.service.AudioPlayerService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J38: the first episode of a podcast author's page opens, shows and plays that episode, with the recommended podcasts under it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class PodcastDetailTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppStart.servers("stubs/news-api-sample.json");
    }

    @Test
    public void theAuthorsFirstEpisodeShowsAndPlaysWithTheRecommendedPodcasts() throws Exception {
        MainActivity main = MainTabs.open(R.id.tab_listening);
        MainTabs.tapRow(main.getWindow().getDecorView(), "Briefing Studio");
        PodcastAuthorActivity author = Robolectric.buildActivity(PodcastAuthorActivity.class, MainTabs.started()).setup().get();
        AppStart.idleUntil(8, () -> false);
        String texts = AppStart.texts(author.getWindow().getDecorView());
        assertTrue(texts, texts.indexOf("Evening briefing") < texts.indexOf("Midday briefing"));

        MainTabs.tapRow(author.getWindow().getDecorView(), "Evening briefing");
        Intent episode = MainTabs.started();
        AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AudioPlayerService.class), service.onBind(new Intent()));
        PodcastDetailActivity detail = Robolectric.buildActivity(PodcastDetailActivity.class, episode).setup().get();
        AppStart.idleUntil(8, () -> false);
        texts = AppStart.texts(detail.getWindow().getDecorView());
        assertTrue(texts, texts.contains("The evening's stories in six minutes.") && texts.contains("Tech Hour"));
        assertEquals("au3", PlayerServiceManager.getInstance().getPlayer().getCurrentArticleId());
    }
}
