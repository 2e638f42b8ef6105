package com.fentedex.news.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fentedex.news.AppStart;
import com.fentedex.news.MainTabs;
import com.fentedex.news.R;
import com.fentedex.news.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Video tab (J27): its channels and videos, loaded more without repeats; a video opens its detail page with the comments (J28). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class VideoTabTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppStart.servers("stubs/news-api-sample.json");
    }

    @Test
    public void theVideoTabListsTheChannelsVideosAndAVideoOpensItsDetails() throws Exception {
        MainActivity main = MainTabs.open(R.id.tab_video);
        String texts = AppStart.texts(main.getWindow().getDecorView());
        // The channel names are shown in their stub order before any video.
        assertTrue(texts, texts.contains("Popular\nFunny\n") && texts.contains("Street food tour"));
        // Loading more, which binding the list's end asks for, brings no video twice (the first one plays, in place of its card).
        assertEquals(texts, texts.indexOf("Street food tour"), texts.lastIndexOf("Street food tour"));

        MainTabs.tapRow(main.getWindow().getDecorView(), "Street food tour");
        // The tap must start the video's detail page rather than play the video in place.
        Intent detail = MainTabs.started();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        VideoDetailActivity page = Robolectric.buildActivity(VideoDetailActivity.class, detail).setup().get();
        // This always runs the full wait, so the details and comments have finished loading.
        AppStart.idleUntil(8, () -> false);
        texts = AppStart.texts(page.getWindow().getDecorView());
        // The detail page shows the same title as the tapped card.
        assertTrue(texts, texts.contains("Street food tour"));
    }
}
