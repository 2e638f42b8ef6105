package com.netease.plugin.bridge;

import android.util.Log;

public final class Logger2 {
    
    /**
     * Log.ASSERT is the highest priority, so by default the debug check below is false and log
     * does nothing.
     */
    public static int level = Log.ASSERT;

    // The message is only formatted when the debug level is enabled; nothing is written.
    public static void log(final String fmt, final Object... args) {
        if (Log.DEBUG >= level) {
            // The formatted result is discarded, but a format mismatch can still throw when debug
            // is enabled.
            String.format(fmt, args);
        }
    }
    
}
