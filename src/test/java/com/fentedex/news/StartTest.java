package com.fentedex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.remoteconfig.RemoteConfigManager;
import com.netease.tech.plugin.utils.PluginUtils;

import java.lang.reflect.Field;

import org.elteria.apkplug.service.BundleManagerService;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The start: App, the splash and its first-run country pick, MainActivity, the common config (J01-J03, J05, J06). */
@RunWith(AppStart.FreshProcess.class)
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
        assertEquals("Just in", RemoteConfigManager.getLatestNewsTitle("a1"));
        String texts = AppStart.texts(main.getWindow().getDecorView());
        assertTrue(texts, texts.contains("For You\n") && texts.contains("Rain expected over the weekend"));
    }

    /** J01: on a later start the plugins are still booting when the splash is set up; it waits for them, then opens MainActivity. */
    @Test
    public void theSplashWaitsForThePluginBootThenOpensMain() throws Exception {
        // as App.onCreate does with an installation id: the SDKs and the plugin boot start before the splash
        App.instance.hasInstallation = true;
        App.instance.initSdks();
        BundleManagerService plugins = PluginUtils.getBundleManagerService();
        assertTrue(AppStart.idleUntil(10, plugins::isBootCompleted));
        Field booted = plugins.getClass().getDeclaredField("bootCompleted");
        booted.setAccessible(true);
        booted.setBoolean(plugins, false); // a slow boot: not done yet when the splash looks
        AppStart.splash(new Intent(Intent.ACTION_MAIN));
        AppStart.idleUntil(2, () -> false);
        assertNull(AppStart.started("MainActivity"));
        booted.setBoolean(plugins, true);
        Intent[] main = new Intent[1];
        assertTrue(AppStart.idleUntil(5, () -> main[0] != null || (main[0] = AppStart.started("MainActivity")) != null));
    }
}
