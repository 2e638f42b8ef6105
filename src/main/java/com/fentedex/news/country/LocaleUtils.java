/*
 * Turns language codes into Locales, applies a Locale to a Resources object, and names languages
 * in their own tongue, all through one shared instance.
 */
package com.fentedex.news.country;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Puts the chosen language on screens and names languages in their own words.
 */
public final class LocaleUtils {

    private static final LocaleUtils INSTANCE = new LocaleUtils();

    public static LocaleUtils getInstance() {
        return INSTANCE;
    }

    public Locale toLocale(String languageCode) {
        // A null or empty code falls back to the device's default locale.
        return TextUtils.isEmpty(languageCode) ? Locale.getDefault() : new Locale(languageCode);
    }

    /**
     * The language's name in that language, e.g. "Kiswahili" for "sw".
     */
    public String getSelectLabel(String languageCode) {
        Locale locale = toLocale(languageCode);
        String label = locale.getDisplayLanguage(locale);
        // An unknown code gives an empty display name, so the code itself is shown; otherwise only
        // the first letter is upper-cased, by that locale's rules.
        return label.isEmpty() ? languageCode : label.substring(0, 1).toUpperCase(locale) + label.substring(1);
    }

    public static void setActivityLocale(Activity activity, String languageCode) {
        applyLocale(activity.getResources(), INSTANCE.toLocale(languageCode));
    }

    static void applyLocale(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        // The locale is set on the resources' own configuration and then pushed back, so strings
        // read afterwards come in the new language.
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
