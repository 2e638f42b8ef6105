/*
 * Reads device and app details and falls back to 0 or an empty string whenever a lookup fails. The
 * system version string is split into a numeric major part (its first three characters) and a
 * minor part (the rest). It also fetches the package name, the app version name and the screen
 * width.
 */
package com.transsion.push.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.transsion.base.info.SystemInfo;

/**
 * @describe 从系统中得到的设备相关信息
 */
public final class DeviceInfoUtils {

  public static int getMajorVersion() {
    String fullVersion = SystemInfo.getVersionString();
    // For a version string such as "123456" the major version is 123. Strings shorter than three
    // characters, or with a non-digit in the first three, give 0.
    if (!TextUtils.isEmpty(fullVersion) && fullVersion.length() >= 3) {
      String majorVersion = fullVersion.substring(0, 3);
      try {
        return Integer.parseInt(majorVersion);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return 0;
  }

  public static String getPackageName(Context context) {
    String result = "";
    try {
      result = context.getPackageName();
    } catch (Exception e) {
    }
    return result;
  }

  public static int getMinorVersion() {
    String fullVersion = SystemInfo.getVersionString();
    // The minor version is everything after the third character, so "123456" yields 456. The
    // four-character minimum ensures at least one character remains to parse.
    if (!TextUtils.isEmpty(fullVersion) && fullVersion.length() >= 4) {
      String minorVersion = fullVersion.substring(3);
      try {
        return Integer.parseInt(minorVersion);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return 0;
  }

  public static String getVersionName(Context context) {
    try {
      return context.getPackageManager().
          getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }

  /**
   * Width is in pixels of the default display and is returned as a float; 0 means the window
   * service was unavailable.
   */
  public static float getScreenWidth(Context context) {
    WindowManager manager = (WindowManager) context.getApplicationContext().
        getSystemService(Context.WINDOW_SERVICE);
    if (manager != null) {
      DisplayMetrics metrics = new DisplayMetrics();
      manager.getDefaultDisplay().getMetrics(metrics);
      return metrics.widthPixels;
    }
    return 0;
  }


}
