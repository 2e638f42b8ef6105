package com.fentedex.news.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fentedex.news.AppStart;
import com.fentedex.news.MainTabs;
import com.fentedex.news.R;
import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.football.activity.MatchDetailsActivity;
import com.fentedex.news.football.activity.SelectTeamActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Football tab (J41): its first tap asks for favourite teams (J47), it shows the matches and the football news; a match opens its details (J44), where a vote counts (J45). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class FootballTabTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppStart.servers("stubs/news-api-sample.json");
    }

    @Test
    public void theFootballTabShowsTheMatchesAndNewsAndAMatchOpensItsDetailsWhereAVoteCounts() throws Exception {
        MainActivity main = MainTabs.open(R.id.tab_football);
        String texts = AppStart.texts(main.getWindow().getDecorView());
        assertEquals(SelectTeamActivity.class.getName(), MainTabs.started().getComponent().getClassName());
        assertTrue(texts, texts.contains("Subscribe\nHilltop United\nRiverside FC\nCoast League\n") && texts.contains("Hilltop United sign a new keeper"));

        MainTabs.tapRow(main.getWindow().getDecorView(), "Hilltop United");
        Intent match = MainTabs.started();
        assertEquals(MatchDetailsActivity.class.getName(), match.getComponent().getClassName());
        MatchDetailsActivity page = Robolectric.buildActivity(MatchDetailsActivity.class, match).setup().get();
        AppStart.idleUntil(8, () -> false);
        texts = AppStart.texts(page.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Coast League\nRiverside FC\nHilltop United\nVote\n50%\n50%\nVote\n"));

        page.findViewById(R.id.vote_home).performClick();
        AppStart.idleUntil(5, () -> AppStart.texts(page.getWindow().getDecorView()).contains("Voted"));
        texts = AppStart.texts(page.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Voted\n100%\n0%\nVote\n"));
        assertEquals("[{\"postId\":\"t-mt1\",\"winSupp\":1,\"loseSupp\":0,\"selectType\":\"3\"}]", AppStart.api.collection("votes").toString());
    }
}
