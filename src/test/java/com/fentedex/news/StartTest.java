package com.fentedex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.country.CountryManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: App, the splash and its first-run country pick, MainActivity (J01-J03, J05). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppStart.servers("stubs/news-api-sample.json");
    }

    @Test
    public void theStartBootsTheSdksTakesTheCountryByIpAndShowsTheNews() throws Exception {
        AppStart.splash(new Intent(Intent.ACTION_MAIN));
        assertTrue(App.instance.initDone);
        MainActivity main = AppStart.main();
        assertEquals("ng", CountryManager.getSavedCountryCode());
        String texts = AppStart.texts(main.getWindow().getDecorView());
        System.out.println(texts);
        assertTrue(texts, texts.contains("For You\n") && texts.contains("Rain expected over the weekend"));
    }
}
