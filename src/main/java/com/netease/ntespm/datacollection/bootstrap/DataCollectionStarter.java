/*
 * Builds the data collection SDK configuration when the plugin starts and passes it to the Sprite
 * singleton. start reads the install id from app preferences. It takes the app key from
 * GlobalCacheService, and the test flag and channel from AppInfoService, when ServiceLocator finds
 * them, and keeps built-in values otherwise. getFragmentPages supplies the page names. The
 * Configuration, including configPages, is fully set up before startWithConfiguration runs.
 */
package com.netease.ntespm.datacollection.bootstrap;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.netease.caipiao.dcsdk.Configuration;
import com.netease.caipiao.dcsdk.Sprite;
import com.netease.tech.baseservice.AppInfoService;
import com.netease.tech.baseservice.GlobalCacheService;

import java.util.ArrayList;
import java.util.List;

import org.elteria.apkplug.framework.BundleContext;

public final class DataCollectionStarter {

    public static int MODE_DEFAULT = 0;

    public static int MODE_SNAPSHOT = 1;

    public static int MODE_REALTIME = 2;

    /**
     * The instance is created on the first call, because InstanceHolder is initialized only when
     * first accessed.
     */
    public static DataCollectionStarter getInstance() {
        return DataCollectionStarter.InstanceHolder.instance;
    }

    private DataCollectionStarter() {
    }

    private static final class InstanceHolder {
        private static DataCollectionStarter instance = new DataCollectionStarter();
    }

    public static void start(BundleContext context) {
        Context application = context.getAPKContext().getApplicationContext();
        // A null or empty stored id becomes "unknown", so the configuration never receives an
        // empty install id.
        String installId = application.getSharedPreferences("com.afircanews.prefs", Context.MODE_PRIVATE).getString("installation.id", null);
        if (TextUtils.isEmpty(installId)) {
            installId = "unknown";
        }

        String appKey = "YOUR_APP_KEY";
        String channel = "googleplay";
        // These defaults hold when the services below are missing, and the mode is always
        // MODE_SNAPSHOT (1).
        int mode = MODE_SNAPSHOT;

        // Without the GlobalCacheService the built-in key is kept, like the null-checked
        // AppInfoService below.
        GlobalCacheService cacheService = (GlobalCacheService) ServiceLocator.getService(GlobalCacheService.class.getName());
        // A cached value must be a String, because the cast throws for any other type.
        Object value = cacheService != null ? cacheService.get("appKey") : null;
        if (value != null) {
            appKey = (String) value;
        }

        AppInfoService appInfoService = (AppInfoService) ServiceLocator.getService(AppInfoService.class.getName());
        // Without AppInfoService, isTest stays false, so the production report URL is chosen and
        // the channel stays "googleplay".
        boolean isTest = false;
        if (appInfoService != null) {
            isTest = appInfoService.isTest();
            String msg = "" + isTest + " " + appInfoService.getVersion();
            channel = appInfoService.getChannel();
        } else {
            String msg = "service is null  " + AppInfoService.class.getName();
        }

        // The package-name list is empty, and the custom event URL switches to the test endpoint
        // only when isTest is true.
        Configuration config = new Configuration(
                context.getAPKContext(), appKey, installId, channel
        ).setSnapshotMode(mode).setAppPackageNames(new ArrayList<String>())
                .setFragmentPages(getFragmentPages(application)).setForGame(false)
                .setEnableReportLocation(true)
                .setCustomEventReportUrl(isTest ? "https://test.adc.example/1/" : "https://adc.example/1/").checkNavigationBar();
        config.configPages(true);

        Sprite.getInstance().startWithConfiguration(config);
    }

    /**
     * Returns the six built-in names followed by extra names from the '|'-separated
     * "data_collection_fragment" preference, skipping empty and already-listed names. For example,
     * "NewsFragment||FooFragment|FooFragment" adds FooFragment once, for seven entries. If reading
     * preferences fails, only the built-in list is returned.
     */
    private static List<String> getFragmentPages(Context application) {
        List<String> fragmentsList = new ArrayList<String>();
        fragmentsList.add("NewsFragment");
        fragmentsList.add("MeFragment");
        fragmentsList.add("OfflineFragment");
        fragmentsList.add("OfflineSubFragment");
        fragmentsList.add("ArticleListFragment");
        fragmentsList.add("VideosFragment");

        try {
            if (application != null) {
                SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(application);
                if (mPreferences != null) {
                    String dynamicAddFragments = mPreferences.getString("data_collection_fragment", null);
                    if (!TextUtils.isEmpty(dynamicAddFragments)) {
                        // The pipe is escaped because split takes a regex. Trailing empty pieces
                        // are dropped by split.
                        String[] dynamicAddFragmentList = dynamicAddFragments.split("\\|");
                        if (dynamicAddFragmentList.length > 0) {
                            // append configured fragments that are non-empty and not yet listed
                            for (String addFragment : dynamicAddFragmentList) {
                                // isExist is cleared when the name is empty or equals any listed
                                // name, so true means new and non-empty.
                                boolean isExist = true;
                                for (String existFragment : fragmentsList) {
                                    if (TextUtils.isEmpty(addFragment) || existFragment.equals(addFragment)) {
                                        isExist = false;
                                    }
                                }
                                if (isExist) {
                                    fragmentsList.add(addFragment);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
        }

        return fragmentsList;
    }
}
