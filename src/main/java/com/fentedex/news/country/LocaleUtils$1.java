package com.fentedex.news.country;

import com.fentedex.news.App;

/**
 * After a country change: puts the new language on the application's resources.
 */
public final class LocaleUtils$1 implements Runnable {

    private final LocaleUtils util;

    public LocaleUtils$1(LocaleUtils util) {
        this.util = util;
    }

    @Override
    public void run() {
        // The language is read when the step runs, so it picks up the value changeCountry saved.
        LocaleUtils.applyLocale(App.instance.getResources(), util.toLocale(CountryManager.getLanguageCode()));
    }
}
