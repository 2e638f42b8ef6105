/*
 * Drives the For You feed end to end against the stubbed news API. It opens the news tab and reads
 * the window's shown texts as one string, separated by newlines as the assertions expect. It taps
 * a poll option, then checks both the updated card and the stub server's stored record before it
 * opens the poll's own page. The stub is loaded once for the class, so the recorded count carries
 * through every step of the test.
 */
package com.fentedex.news.vote;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fentedex.news.AppStart;
import com.fentedex.news.MainTabs;
import com.fentedex.news.R;
import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.vote.activity.VoteDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A vote card in the For You feed (J60): an option takes the vote, which the server counts and the card shows; the card opens the poll's page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class VoteTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppStart.servers("stubs/news-api-sample.json");
    }

    @Test
    public void aVoteOnTheCardIsCountedAndShownOnThePollsPage() throws Exception {
        MainActivity main = MainTabs.open(R.id.tab_news);
        View root = main.getWindow().getDecorView();
        String texts = AppStart.texts(root);
        // Before the vote the card shows no percentages, and the question carries the "(Tap to
        // vote)" hint.
        assertTrue(texts, texts.contains("Yes, every Sunday\nNo, keep it closed\nShould the library open on Sundays?(Tap to vote)\n"));

        MainTabs.tapRow(root, "Yes, every Sunday");
        // The wait ends once the question shows without the hint, which means the card has
        // switched to its result form.
        AppStart.idleUntil(5, () -> AppStart.texts(root).contains("Should the library open on Sundays?\n"));
        texts = AppStart.texts(root);
        // A count of 4 for the first option out of 5 votes in all gives these 80% and 20% shares.
        assertTrue(texts, texts.contains("Yes, every Sunday\n80%\nNo, keep it closed\n20%\nShould the library open on Sundays?\n"));
        String counted = AppStart.api.collection("articles").toString();
        // The raw JSON of the stub's "articles" collection must show option o1 counted at 4 and
        // selectId o1, so the vote reached the server and was not only drawn on the card.
        assertTrue(counted, counted.contains("{\"optionId\":\"o1\",\"content\":\"Yes, every Sunday\",\"count\":4}") && counted.contains("\"selectId\":\"o1\""));

        MainTabs.tapRow(root, "Should the library open on Sundays?");
        // Under Robolectric a started activity is only recorded, so the poll page is built by hand
        // from the recorded Intent.
        VoteDetailActivity poll = Robolectric.buildActivity(VoteDetailActivity.class, MainTabs.started()).setup().get();
        // The page loads the poll by itself, so the test waits until a percentage shows before it
        // reads the texts.
        AppStart.idleUntil(5, () -> AppStart.texts(poll.getWindow().getDecorView()).contains("80%"));
        texts = AppStart.texts(poll.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Should the library open on Sundays?\n") && texts.contains("Yes, every Sunday\n80%\nNo, keep it closed\n20%\n"));
    }
}
