package com.transsion.base.info;

import android.os.Build;

/**
 * The system build's version string.
 */
public final class SystemInfo {

    public static String getVersionString() {
        // This is the build's incremental version as the platform reports it, not the release
        // name.
        return Build.VERSION.INCREMENTAL;
    }
}
