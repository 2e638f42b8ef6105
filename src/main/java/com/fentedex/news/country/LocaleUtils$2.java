package com.fentedex.news.country;

import com.fentedex.news.util.prefs.SharedPrefsProvider;

/**
 * After a country change: drops the channels cached for the old country.
 */
public final class LocaleUtils$2 implements Runnable {

    public LocaleUtils$2(LocaleUtils util) {
    }

    @Override
    public void run() {
        // Otherwise the old country's channels would show after the switch.
        SharedPrefsProvider.clearChannelCache();
    }
}
