package com.fentedex.news.vskit.fragment;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fentedex.news.AppStart;
import com.fentedex.news.MainTabs;
import com.fentedex.news.R;
import com.fentedex.news.activity.MainActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J33: when the short videos fail to load, the Vskit tab shows its error state, and a tap on retry loads them. */
@RunWith(RobolectricTestRunner.class)
public class VskitErrorTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppStart.servers("stubs/news-api-sample.json");
    }

    @Test
    public void aFailedLoadShowsTheErrorStateAndRetryLoadsTheVideos() throws Exception {
        // a record that the app can't read (covers not a list): the vskitVideos answer fails
        JsonElement broken = new JsonParser().parse("{\"id\": \"s9\", \"coverUrls\": \"none\"}");
        // The stub data is shared by the whole class, so this record is removed again below before
        // retrying.
        AppStart.api.collection("vskits").add(broken);
        MainActivity main = MainTabs.open(R.id.tab_vskit);
        View decor = main.getWindow().getDecorView();
        String texts = AppStart.texts(decor);
        // The error state replaces the list, so none of the videos are shown.
        assertTrue(texts, texts.contains("Retry") && !texts.contains("Dance on the beach"));

        // The bad record goes before retry, so the retried load succeeds.
        AppStart.api.collection("vskits").remove(broken);
        View retry = MainTabs.shownText(decor, "Retry");
        // This climbs from the Retry text to its first clickable ancestor. The text must sit
        // inside a clickable view, or the cast fails at the top of the tree.
        while (!retry.isClickable()) {
            retry = (View) retry.getParent();
        }
        retry.performClick();
        AppStart.idleUntil(8, () -> AppStart.texts(decor).contains("Dance on the beach"));
        texts = AppStart.texts(decor);
        // After a successful load, the error state is gone.
        assertTrue(texts, texts.contains("Dance on the beach") && !texts.contains("Retry"));
    }
}
