/*
 * Returns the path of the installed APK from the context's application info, or null when that
 * info is missing or reading it throws.
 */
package com.fentedex.news.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 应用程序工具类
 */
public final class AppUtils {

    @Nullable
    public static String getApkPath(@NonNull Context context) {
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo == null) {
                return null;
            }
            return applicationInfo.sourceDir;
        } catch (Throwable ignore) {
        }
        return null;
    }

}
