package com.transsion.core.utils;

import android.content.SharedPreferences;

import com.transsion.base.AppContextProvider;

/**
 * One preferences file of the SDK's context, by name.
 */
public final class PrefsWrapper {
    public SharedPreferences preferences;

    public static PrefsWrapper get(String name) {
        PrefsWrapper prefs = new PrefsWrapper();
        // Mode 0 keeps the file private to the app. A new wrapper is made on each call, and it
        // throws before init.
        prefs.preferences = AppContextProvider.getContext().getSharedPreferences(name, 0);
        return prefs;
    }
}
