/*
 * Stand-in for the keep-alive daemon SDK's SystemUtils (not served): the members the app calls.
 */
package com.daemon.sdk.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import java.io.Closeable;
import java.io.IOException;

public final class SystemUtils {

    private SystemUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do with a stream that won't close
            }
        }
    }

    /**
     * The name of this process, as the system lists it; null where it isn't listed.
     */
    public static String getCurrentProcessName() {
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        return null;
    }
}
