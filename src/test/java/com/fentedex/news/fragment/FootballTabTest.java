/*
 * Robolectric tests run each in a fresh process on a 1500dp-tall screen against the sample API
 * stubs. MainTabs opens MainActivity on the Football tab, and each intent the app starts is read
 * with MainTabs.started() and turned into an activity built from that intent. A never-true
 * idleUntil is used to let loads settle for a fixed period. The description test draws with native
 * graphics so the line count is measured for real, and it edits the stubbed league author before
 * the tab opens.
 */
package com.fentedex.news.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fentedex.news.AppStart;
import com.fentedex.news.MainTabs;
import com.fentedex.news.R;
import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.follow.homepage.LeagueFollowLableActivity;
import com.fentedex.news.football.activity.MatchDetailsActivity;
import com.fentedex.news.football.activity.SelectTeamActivity;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Football tab (J41): its first tap asks for favourite teams (J47), it shows the matches and the football news; a match opens its details (J44), where a vote counts (J45).
 * Its league banner and "my teams" row show their tiles: the league opens its page with the follow button (J46), whose long description is cut to three lines and "Read more",
 * "Add" the team picker with the league's teams (J47).
 */
@RunWith(AppStart.FreshProcess.class)
@Config(qualifiers = "h1500dp")
public class FootballTabTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppStart.servers("stubs/news-api-sample.json");
    }

    @Test
    public void theFootballTabShowsTheMatchesAndNewsAndAMatchOpensItsDetailsWhereAVoteCounts() throws Exception {
        // The first tap on the tab starts SelectTeamActivity, which the next assertion checks.
        MainActivity main = MainTabs.open(R.id.tab_football);
        String texts = AppStart.texts(main.getWindow().getDecorView());
        assertEquals(SelectTeamActivity.class.getName(), MainTabs.started().getComponent().getClassName());
        // The collected texts are joined by newlines in view order; this sequence is the match
        // card, ahead of the football news title.
        assertTrue(texts, texts.contains("2 - 1\nHilltop United\nRiverside FC\nCoast League\n End \nSubscribe\nRiverside FC\nHilltop United\nCoast League\n") && texts.contains("Hilltop United sign a new keeper"));

        // The row holding "Subscribe" is the match card.
        MainTabs.tapRow(main.getWindow().getDecorView(), "Subscribe");
        Intent match = MainTabs.started();
        assertEquals(MatchDetailsActivity.class.getName(), match.getComponent().getClassName());
        MatchDetailsActivity page = Robolectric.buildActivity(MatchDetailsActivity.class, match).setup().get();
        AppStart.idleUntil(8, () -> false);
        texts = AppStart.texts(page.getWindow().getDecorView());
        // Before any vote, the two sides show 50% each.
        assertTrue(texts, texts.startsWith("Coast League\nHilltop United\n") && texts.contains("\nRiverside FC\nVote\n50%\n50%\nVote\n"));

        page.findViewById(R.id.vote_home).performClick();
        AppStart.idleUntil(5, () -> AppStart.texts(page.getWindow().getDecorView()).contains("Voted"));
        texts = AppStart.texts(page.getWindow().getDecorView());
        // One vote for the home side gives 100% to 0%.
        assertTrue(texts, texts.contains("Voted\n100%\n0%\nVote\n"));
        // The server received exactly one vote, for post t-mt2 on the winning side.
        assertEquals("[{\"postId\":\"t-mt2\",\"winSupp\":1,\"loseSupp\":0,\"selectType\":\"3\"}]", AppStart.api.collection("votes").toString());

        // opened by id (as from a link), the vote and write buttons do nothing until the match has loaded
        MatchDetailsActivity.startWithMatchId(main, "mt2");
        MatchDetailsActivity byId;
        synchronized (AppStart.api) { // the stand-in server answers once the taps are done
            // Built from the intent that startWithMatchId started.
            byId = Robolectric.buildActivity(MatchDetailsActivity.class, MainTabs.started()).setup().get();
            byId.findViewById(R.id.vote_home).performClick();
            byId.findViewById(R.id.write_btn).performClick();
        }
        AppStart.idleUntil(8, () -> false);
        texts = AppStart.texts(byId.getWindow().getDecorView());
        // After the taps and the load, the page still shows the match header.
        assertTrue(texts, texts.startsWith("Coast League\nHilltop United\n"));
    }

    @Test
    public void theLeagueBannerAndMyTeamsShowTilesThatOpenTheLeaguePageAndTheTeamPicker() throws Exception {
        MainActivity main = MainTabs.open(R.id.tab_football);
        // Consumes the team-picker intent from the first tap, so the next started() is the league
        // page's.
        MainTabs.started();
        View root = main.getWindow().getDecorView();
        ((View) MainTabs.shownText(root, "Coast League").getParent()).findViewById(R.id.logo).performClick();
        // The league page is built from the intent its logo tap started.
        LeagueFollowLableActivity league = Robolectric.buildActivity(LeagueFollowLableActivity.class, MainTabs.started()).setup().get();
        AppStart.idleUntil(5, () -> false);
        String texts = AppStart.texts(league.getWindow().getDecorView());
        // The header reads league name, then Follow, then the News section.
        assertTrue(texts, texts.startsWith("Coast League\nFollow\nNews\n"));

        MainTabs.tapRow(root, "Add");
        // Built from the intent that the "Add" tap started.
        SelectTeamActivity teams = Robolectric.buildActivity(SelectTeamActivity.class, MainTabs.started()).setup().get();
        AppStart.idleUntil(5, () -> false);
        texts = AppStart.texts(teams.getWindow().getDecorView());
        // The picker lists the league's teams under its name.
        assertTrue(texts, texts.contains("Coast League\nRiverside FC\nHilltop United\n"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the lines measured as they are drawn
    public void theLeaguePageCutsALongDescriptionToThreeLinesAndReadMore() throws Exception {
        // 16 characters plus 12 repeats of 47 gives 580, far more than three lines.
        StringBuilder desc = new StringBuilder("The Coast League");
        for (int i = 0; i < 12; i++) {
            desc.append(" brings the harbour towns together every season");
        }
        // Sets the long description on the league1 author record before the tab loads it.
        for (int i = 0; i < AppStart.api.collection("authors").size(); i++) {
            JsonObject author = AppStart.api.collection("authors").get(i).getAsJsonObject();
            if ("league1".equals(author.get("id").getAsString())) {
                author.addProperty("desc", desc.toString());
            }
        }
        MainActivity main = MainTabs.open(R.id.tab_football);
        MainTabs.started();
        ((View) MainTabs.shownText(main.getWindow().getDecorView(), "Coast League").getParent()).findViewById(R.id.logo).performClick();
        // the description comes before the page's first layout
        ActivityController<LeagueFollowLableActivity> page = Robolectric.buildActivity(LeagueFollowLableActivity.class, MainTabs.started()).create();
        TextView detail = page.get().findViewById(R.id.tv_detail);
        // The activity is only created at this point, so the text arrives before its first layout.
        AppStart.idleUntil(5, () -> detail.getText().length() > 0);
        // The rest of the lifecycle runs now, which is what lays the text out.
        page.start().postCreate(null).resume().visible();
        AppStart.idleUntil(1, () -> false);
        String shown = detail.getText().toString();
        assertTrue(shown, shown.startsWith("The Coast League brings") && shown.endsWith("... Read more"));
        // The cut text must fill exactly three lines, ending in "... Read more".
        assertEquals(shown, 3, detail.getLayout().getLineCount());

        // with side padding the lines are measured inside it
        detail.setPadding(48, 0, 48, 0);
        // Applies the description again with the padding in place; it must still fit three lines.
        page.get().showAlert(desc.toString());
        AppStart.idleUntil(1, () -> false);
        shown = detail.getText().toString();
        assertTrue(shown, shown.endsWith("... Read more"));
        assertEquals(shown, 3, detail.getLayout().getLineCount());
    }
}
