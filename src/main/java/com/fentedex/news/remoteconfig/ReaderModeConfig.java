/*
 * Keeps the reader-mode flag in memory. It is loaded once from the main preferences when the class
 * initializes, defaulting to true, and each change is written back with an asynchronous apply.
 */
package com.fentedex.news.remoteconfig;

import android.content.SharedPreferences;

import com.fentedex.news.util.prefs.SharedPrefsProvider;

public final class ReaderModeConfig {
    private static final SharedPreferences prefs = SharedPrefsProvider.getMainPrefs();
    private static boolean readerMode = prefs.getBoolean("reader_mode", true);

    public static boolean isReaderMode() {
        return readerMode;
    }

    public static void setReaderMode(boolean readerMode) {
        ReaderModeConfig.readerMode = readerMode;
        prefs.edit().putBoolean("reader_mode", readerMode).apply();
    }

}
