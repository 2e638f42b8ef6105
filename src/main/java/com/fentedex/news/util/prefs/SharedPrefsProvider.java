/*
 * Opens the app's three SharedPreferences files (main, channel cache and badge) by name in private
 * mode (0) through App.instance, which must be set before any call. The public strings are key
 * names.
 */
package com.fentedex.news.util.prefs;

import android.content.SharedPreferences;

import com.fentedex.news.App;

public final class SharedPrefsProvider {

    private static final String MAIN_PREF_NAME = "africa_news";
    private static final String CHANNEL_CACHE_PREF_NAME = "africa_news_channel_cache";
    private static final String BADGE_PREF_NAME = "africa_news_badge";

    public static String showSelectPop = "show_select_pop";
    public static String commonShowSelectWindow = "common_show_select_window";
    public static String commonShowSelectTip = "common_show_select_tip";
    public static String followTabsCache = "FOLLOW_TABS_CAHCE";

    public static SharedPreferences getMainPrefs() {
        return App.instance.getSharedPreferences(MAIN_PREF_NAME, 0);
    }

    public static SharedPreferences getChannelCachePrefs() {
        return App.instance.getSharedPreferences(CHANNEL_CACHE_PREF_NAME, 0);
    }

    /**
     * Empties the whole channel-cache file and also drops the follow-tabs key from the main file;
     * apply commits each edit in the background.
     */
    public static void clearChannelCache() {
        getChannelCachePrefs().edit().clear().apply();
        getMainPrefs().edit().remove(followTabsCache).apply();
    }

    public static SharedPreferences getBadgePrefs() {
        return App.instance.getSharedPreferences(BADGE_PREF_NAME, 0);
    }
}
