package com.fentedex.news.listening.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.fentedex.news.AppStart;
import com.fentedex.news.MainTabs;
import com.fentedex.news.R;
import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.listening.activity.PodcastAuthorActivity;
import com.fentedex.news.listening.activity.PodcastDetailActivity;
import com.fentedex.news.listening.player.PlayerServiceManager;
import com.fentedex.news.listening.service.AudioPlayerService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Listening tab (J36): the podcast authors; an author opens its episode list (J40), which the sort toggle turns round, its first episode its page (J38) with the recommended podcasts, which plays it in the player service with the mini player on the main screen (J39). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class ListenTabTest {

    /**
     * Stub servers start once for the class and serve the sample data every assertion below reads.
     */
    @BeforeClass
    public static void servers() throws Exception {
        AppStart.servers("stubs/news-api-sample.json");
    }

    @Test
    public void theListeningTabShowsThePodcastAuthorsAndAnAuthorOpensItsEpisodes() throws Exception {
        // The class's h1500dp height gives the lists room to lay out every row read below.
        MainActivity main = MainTabs.open(R.id.tab_listening);
        String texts = AppStart.texts(main.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Briefing Studio"));

        MainTabs.tapRow(main.getWindow().getDecorView(), "Briefing Studio");
        Intent author = MainTabs.started();
        assertEquals(PodcastAuthorActivity.class.getName(), author.getComponent().getClassName());
        PodcastAuthorActivity page = Robolectric.buildActivity(PodcastAuthorActivity.class, author).setup().get();
        // A condition that is never true makes this idle for the whole allowance of 8.
        AppStart.idleUntil(8, () -> false);
        texts = AppStart.texts(page.getWindow().getDecorView());
        assertTrue(texts, texts.indexOf("Evening briefing") < texts.indexOf("Midday briefing"));
        // The sort toggle lists them oldest first, numbered from 1; a second tap turns it back.
        page.findViewById(R.id.iv_order).performClick();
        AppStart.idleUntil(8, () -> false);
        texts = AppStart.texts(page.getWindow().getDecorView());
        // Texts are joined by newlines, so "1\n" is the number shown just before the first title.
        assertTrue(texts, texts.contains("1\nMorning briefing") && texts.indexOf("Morning briefing") < texts.indexOf("Midday briefing")
                && texts.indexOf("Midday briefing") < texts.indexOf("Evening briefing"));
        // Turned back so the row tapped below is found in the default order.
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
        // The page starts the episode on its own: the player holds au3 without a play tap.
        assertEquals("au3", PlayerServiceManager.getInstance().getPlayer().getCurrentArticleId());
        // The main screen built at the start is still alive and now shows the mini player.
        assertTrue(main.findViewById(R.id.audio_player_fold_progress_view).isShown());
    }
}
