/*
 * Runs a first start where the news API serves the sample data but the IP lookup gets no country,
 * so the splash must show the country list and the saved code stays "none". After a pick through
 * AppStart.pickCountry, the saved country, the language and the shown feed must all follow it.
 */
package com.fentedex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.activity.SplashActivity;
import com.fentedex.news.country.CountryManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J03: with no SIM and no IP country, the first run lists the countries and the pick decides. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunCountryTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppStart.servers("stubs/news-api-sample.json");
        // Overrides the value AppStart.servers just set to the API URL, so it must come after that
        // call and before the app boots.
        System.setProperty("newsapp.url", AppStart.hosts.url()); // the IP lookup finds no country
    }

    @Test
    public void thePickedCountryAndLanguageRuleTheApp() throws Exception {
        SplashActivity splash = AppStart.splash(new Intent(Intent.ACTION_MAIN));
        // The null check is needed because the list view may not exist yet while the splash is
        // deciding.
        assertTrue(AppStart.idleUntil(10, () -> splash.selectRegionView != null && splash.selectRegionView.isShown()));
        assertEquals("none", CountryManager.getSavedCountryCode());

        AppStart.pickCountry(splash, "Kenya - Kiswahili");
        // AppStart.main waits for the splash to ask for MainActivity and for more than one
        // channel, then builds MainActivity with that intent.
        MainActivity main = AppStart.main();
        assertEquals("ke", CountryManager.getSavedCountryCode());
        assertEquals("sw", CountryManager.getLanguageCode());
        String texts = AppStart.texts(main.getWindow().getDecorView());
        // The screen's texts are the failure message, so a failed check prints what was shown.
        assertTrue(texts, texts.contains("Listening") && !texts.contains("Football"));
    }
}
