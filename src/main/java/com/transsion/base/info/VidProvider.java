/*
 * Reads the host package's versionName through the SDK's shared context, and falls back to "" on
 * an exception.
 */
package com.transsion.base.info;

import com.transsion.base.AppContextProvider;

/**
 * The host app's version, sent with each event.
 */
public final class VidProvider {

    public static String getVid() {
        try {
            return AppContextProvider.getContext().getPackageManager()
                    .getPackageInfo(AppContextProvider.getContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            // This covers a missing init or a failed package lookup. A null versionName still
            // comes back as null.
            return "";
        }
    }
}
