package com.fentedex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.remoteconfig.RemoteConfigManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: App, the splash and its first-run country pick, MainActivity, the common config (J01-J03, J05, J06). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppStart.servers("stubs/news-api-sample.json");
    }

    @Test
    public void theStartBootsTheSdksTakesTheCountryByIpAndShowsTheNews() throws Exception {
        AppStart.splash(new Intent(Intent.ACTION_MAIN));
        // Checked right after the splash: App's start work is done before MainActivity is reached.
        assertTrue(App.instance.initDone);
        MainActivity main = AppStart.main();
        // No country is picked in this test, so "ng" comes from the IP lookup.
        assertEquals("ng", CountryManager.getSavedCountryCode());
        assertEquals("Just in", RemoteConfigManager.getLatestNewsTitle("a1"));
        String texts = AppStart.texts(main.getWindow().getDecorView());
        // The trailing newline makes "For You" match a whole line, not a longer text that starts
        // with it.
        assertTrue(texts, texts.contains("For You\n") && texts.contains("Rain expected over the weekend"));
    }
}
