package com.transsion.base;

import android.content.Context;

import com.transsion.imageloader.dispatch.Dispatcher;

/**
 * Holds the application context that the SDK's parts read, the SDK's test and debug switches, and
 * the image loader's threads.
 */
public final class AppContextProvider {
    private static Context context;
    private static boolean testMode;
    private static boolean debug;
    private static final Dispatcher dispatcher = new Dispatcher();

    public static void init(Context c) {
        // The application context is kept so this static field does not hold an activity alive; c
        // is kept only when it has none.
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    public static Context getContext() {
        // Null until init is called.
        return context;
    }

    /**
     * Tracking works once a context is given.
     */
    public static boolean isEnabled() {
        return context != null;
    }

    public static Dispatcher getConfig() {
        return dispatcher;
    }

    public static void setTestMode(boolean b) {
        testMode = b;
    }

    public static void setDebug(boolean b) {
        debug = b;
    }
}
