/*
 * Opens the Vskit tab against the stubbed API and checks the grid's texts for both short videos.
 * It then taps the second video and follows the recorded Intent into the swipe player. The player
 * is built by hand because Robolectric only records the activities it is asked to start.
 */
package com.fentedex.news.vskit.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fentedex.news.AppStart;
import com.fentedex.news.MainTabs;
import com.fentedex.news.R;
import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.vskit.activity.VskitDetailsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Vskit tab (J33): the short videos in a grid; a tap opens the swipe player on that video (J34). */
@RunWith(RobolectricTestRunner.class)
public class VskitTabTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppStart.servers("stubs/news-api-sample.json");
    }

    @Test
    public void theVskitTabShowsTheShortVideosAndATapOpensTheSwipePlayer() throws Exception {
        MainActivity main = MainTabs.open(R.id.tab_vskit);
        String texts = AppStart.texts(main.getWindow().getDecorView());
        // Each card gives its title followed by two numbers, so this one expected string pins the
        // order of the videos and the order of the numbers on each card.
        assertTrue(texts, texts.contains("Dance on the beach\n90\n5\nJuggling three oranges\n30\n2\n"));

        MainTabs.tapRow(main.getWindow().getDecorView(), "Juggling three oranges");
        Intent player = MainTabs.started();
        assertEquals(VskitDetailsActivity.class.getName(), player.getComponent().getClassName());
        VskitDetailsActivity page = Robolectric.buildActivity(VskitDetailsActivity.class, player).setup().get();
        // The condition is always false, so the wait runs its full limit of 8 before the page is
        // read.
        AppStart.idleUntil(8, () -> false);
        texts = AppStart.texts(page.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Juggling three oranges"));
    }
}
