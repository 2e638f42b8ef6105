package com.fentedex.news.video.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.fentedex.news.AppStart;
import com.fentedex.news.MainTabs;
import com.fentedex.news.R;
import com.fentedex.news.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J31: a video of a source-app publisher (video_download_app) offers that app, others don't; the prompt opens the app's download. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class VideoSourcePromptTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppStart.servers("stubs/news-api-sample.json");
    }

    @Test
    public void onlyTheSourceAppsVideoOffersTheAppAndThePromptOpensItsDownload() throws Exception {
        MainActivity main = MainTabs.open(R.id.tab_video);
        String texts = AppStart.texts(main.getWindow().getDecorView());
        // the first row (no publisher) ends with its counts, the source app's row with the prompt
        assertTrue(texts, texts.contains("1\n0\n0\nStreet food tour\n"));
        // The publisher's row shows the publisher name, then its counts, then the prompt.
        assertTrue(texts, texts.contains("ClipBox Studio\n0\n0\n0\nGet ClipBox for more videos like this\n"));

        // The click goes to the prompt's parent view, not to the text itself.
        View prompt = MainTabs.shownText(main.getWindow().getDecorView(), "Get ClipBox for more videos like this");
        ((View) prompt.getParent()).performClick();
        // The next started activity opens the download address from the stub data, not the video.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://127.0.0.1/clipbox.apk", download.getDataString());
    }
}
