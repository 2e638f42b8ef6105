/*
 * Static accessors that return device and locale facts read straight from the platform: the
 * default locale's language code, all available locales, the OS release string, the model and the
 * brand.
 */
package com.netease.mam.agent.util;

import android.os.Build;

import java.util.Locale;

public class DeviceInfoUtil {
    public static String getLanguage2() {
        return Locale.getDefault().getLanguage();
    }

    public static Locale[] getAvailableLocales() {
        return Locale.getAvailableLocales();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }
}
