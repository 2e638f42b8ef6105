/*
 * Collects device and app identity values for the agent and caches each in a static field after
 * the first lookup. getDeviceId hashes several hardware and settings identifiers with
 * DataUtil.md5String and falls back to a random UUID kept in PreferenceUtil. getAppVersion reads
 * the package version unless setAppVersion has overridden it, and isAppVersionChanged compares
 * that version with the one saved by its previous call.
 */
package com.netease.mam.agent.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.netease.mam.agent.MamAgent;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class DeviceInfo {
    private static String deviceId;
    private static String deviceModel;
    private static String versionName;
    private static final String PLACEHOLDER_ANDROID_ID = "9774d56d682e549c";
    private static final String APP_VERSION_KEY = "appVersion";

    public static String getDeviceId(Context context) {
        String deviceSerial = "";
        // A null context returns null even when an id is already cached.
        if(context == null) {
            return null;
        }

        if(DeviceInfo.deviceId == null) {
            deviceSerial = DeviceInfo.getDeviceSerial();
            String ai = Settings.Secure.getString(context.getContentResolver(), "android_id");
            // The hashed source is serial + android_id + MAC address + model. android_id is left
            // out when null or when it matches the excluded value after lowercasing, and a null
            // MAC contributes the text "null".
            DeviceInfo.deviceId = deviceSerial + (ai != null && !ai.toLowerCase().equals("9774d56d682e549c") ? ai : "") + DeviceInfo.getMacAddress(context) + DeviceInfo.getDeviceModel();
            DeviceInfo.deviceId = DataUtil.md5String(DeviceInfo.deviceId);
        }
        // Reached when md5String returned null or an empty string; the UUID saved under "UUID" is
        // reused so the id stays the same across launches.
        if(TextUtils.isEmpty(DeviceInfo.deviceId)) {
            DeviceInfo.deviceId = PreferenceUtil.getDefaultString("UUID", null);
            if(DeviceInfo.deviceId == null) {
                DeviceInfo.deviceId = UUID.randomUUID().toString();
                PreferenceUtil.putDefaultString("UUID", DeviceInfo.deviceId);
            }
        }

        return DeviceInfo.deviceId;
    }

    public static String getDeviceModel() {
        if(DeviceInfo.deviceModel == null) {
            DeviceInfo.deviceModel = Build.MODEL;
        }

        return DeviceInfo.deviceModel;
    }

    /**
     * Read through reflection so any failure, including a missing field, just yields an empty
     * serial.
     */
    private static String getDeviceSerial() {
        String serial = "";
        try {
            Field f = Build.class.getField("SERIAL");
            serial = f.get(null).toString();
        }
        catch(Exception ignored) {
        }

        return serial;
    }

    private static String getMacAddress(Context context) {
        String st = "";
        // 0 is PackageManager.PERMISSION_GRANTED; without the permission the MAC part is an empty
        // string.
        if(context.getPackageManager().checkPermission("android.permission.ACCESS_WIFI_STATE", context.getPackageName()) == 0) {
            try {
                WifiManager wifi = (WifiManager)context.getSystemService("wifi");
                if(wifi == null) {
                    return "";
                }

                WifiInfo info = wifi.getConnectionInfo();
                if(info != null) {
                    st = info.getMacAddress();
                }
            }
            catch(Exception e) {
                Logger2.logDebug(e.getMessage());
            }
        }

        return st;
    }

    public static String getAppVersion(Context context) {
        if(DeviceInfo.versionName == null) {
            try {
                PackageInfo packageinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                DeviceInfo.versionName = packageinfo.versionName;
            }
            catch(Exception e) {
                // Any failure, such as a null context, caches "unknown" so later calls do not
                // retry.
                DeviceInfo.versionName = "unknown";
            }
        }

        return DeviceInfo.versionName;
    }

    public static void setAppVersion(String version) {
        DeviceInfo.versionName = version;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPlatform() {
        return "Android";
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Saves the current version on every call, so it returns true on the first run or after an
     * upgrade, and false on a second call with the same version; any exception counts as changed.
     */
    public static boolean isAppVersionChanged() {
        try {
            String appVersion = DeviceInfo.getAppVersion(MamAgent.get().getAgentContext());
            String previousVersion = PreferenceUtil.getDefaultString("appVersion", null);
            PreferenceUtil.putDefaultString("appVersion", appVersion);
            if(previousVersion == null || !previousVersion.equals(appVersion)) {
                return true;
            }
        }
        catch(Exception e) {
            return true;
        }

        return false;
    }

    public static boolean isMainProcess(Context context) {
        int pid = android.os.Process.myPid();
        String name = "";
        try {
            ActivityManager am = (ActivityManager)context.getSystemService("activity");
            List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
            Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
            while(i.hasNext()) {
                ActivityManager.RunningAppProcessInfo info = i.next();
                if(info.pid == pid) {
                    name = info.processName;
                    break;
                }
            }

            // If the current pid is not listed, name stays empty and the result is false; an
            // exception, such as a null process list, falls through to true.
            return name.equals(context.getPackageName());
        }
        catch(Exception e) {
        }

        return true;
    }
}
