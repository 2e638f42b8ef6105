/*
 * Holds the app's identity values in static fields, filled once by initialize and then read
 * through the getters. initialize reads the package name, the version name from manifest
 * meta-data, the version code and the channel from the APK file via the Walle ChannelReader. It
 * then lets a channel saved in SharedPreferences take priority and saves the result back. Getters
 * called before initialize see empty fields, and the channel getters fall back to defaultChannel.
 * getUserAgent joins these values with country and device data into one header string.
 */
package com.fentedex.news.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.fentedex.news.country.CountryManager;
import com.fentedex.news.util.AppUtils;
import com.fentedex.news.util.DeviceIds;
import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.ChannelReader;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Properties;

public class AppConfig {

    private static Context context;
    private static String packageName;
    private static String versionName;
    private static String versionCode;
    private static String channel;
    private static String originalChannel;
    private static String defaultChannel = "more";
    private static String patchId;
    private static String cdnHost = "www.cdnmore.com";
    /**
     * Null means not read yet; isTestMode fills it on its first call and returns the cached value
     * afterwards.
     */
    private static Boolean testMode;

    public static void initialize(final Context context) {
        AppConfig.context = context;

        try {
            packageName = context.getPackageName();
            ApplicationInfo appInfo = null;
            appInfo = context.getPackageManager().getApplicationInfo(
                    packageName, PackageManager.GET_META_DATA);
            // The empty-string concatenation turns a missing key into the text "null", while a
            // null metaData bundle throws and is caught below.
            versionName = "" + appInfo.metaData.get("com.fentedex.news.VersionName");

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = "" + packageInfo.versionCode;
            //取渠道号
            String apkPath = AppUtils.getApkPath(context);
            String apkChannel = null;
            if (!TextUtils.isEmpty(apkPath)) {
                // The "channel" entry is taken out so the map keeps only the extra key-value pairs
                // passed to ChannelInfo.
                Map<String, String> channelMap = ChannelReader.getMap(new File(apkPath));
                ChannelInfo walleChannelInfo = null;
                if (channelMap != null) {
                    String channelName = channelMap.get("channel");
                    channelMap.remove("channel");
                    walleChannelInfo = new ChannelInfo(channelName, channelMap);
                }
                apkChannel = walleChannelInfo == null ? null : walleChannelInfo.getChannel();
            }
            channel = apkChannel;
            new StringBuilder("channel=").append(channel);

            // Keeps the channel read from the APK before the saved preference can replace it.
            originalChannel = channel;
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);

            // A channel saved by an earlier launch wins over the APK channel, so once stored the
            // channel stays the same across installs of differently tagged APKs.
            channel = prefs.getString("africanews_channel", channel);
            if (TextUtils.isEmpty(channel)) {
                //渠道为空,没保存,就设置为默认渠道
                channel = defaultChannel;
            }
            // A failure here is swallowed so that saving the channel below still runs.
            try {
                patchId = appInfo.metaData.getString("PATCH_ID");
            } catch (Exception e) {
            }

            SharedPreferences.Editor edit = prefs.edit();

            edit.putString("africanews_channel", channel);
            // commit writes synchronously, so the value is stored before initialize returns.
            edit.commit();

        } catch (Exception e) {
            // Any exception above leaves the later fields unset, and the getters' defaults then
            // apply.
            e.printStackTrace();
        }
    }

    public static String getVersionName() {
        return TextUtils.isEmpty(versionName) ? "unknown" : versionName;
    }

    public static String getChannel() {
        // For example, without initialize the channel is empty, so this returns "more" and caches
        // it.
        if (TextUtils.isEmpty(channel)) {
            channel = defaultChannel;
        }
        return channel;
    }

    public static String getOriginalChannel() {
        if (TextUtils.isEmpty(originalChannel)) {
            originalChannel = defaultChannel;
        }
        return originalChannel;
    }

    public static String getVersionCode() {
        return versionCode;
    }

    public static String getUserAgent() {
        // Every segment begins with a space, so the result starts with " company/more".
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(" company/more");
            sb.append(" client/more");
            sb.append(" county/" + CountryManager.getSavedCountryCode());
            sb.append(" lan/" + CountryManager.getLanguageCode());
            sb.append(" operatorId/" + CountryManager.getOperatorId());
            sb.append(" version/" + getVersionName());
            sb.append(" build/" + versionCode);
            // Encoding escapes spaces in device strings; for example, a model "Pixel 5" becomes
            // "Pixel+5".
            sb.append(" android/" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));
            sb.append(" manufacturer/" + URLEncoder.encode(Build.MANUFACTURER, "UTF-8"));
            sb.append(" model/" + URLEncoder.encode(Build.MODEL, "UTF-8"));
            sb.append(" channel/" + getChannel());
            sb.append(" deviceId/" + DeviceIds.getInstallationId());

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public static boolean isTestMode() {
        if (testMode == null) {
            // If the resource is absent, the stream is null, load throws, and the catch sets
            // false.
            InputStream in = AppConfig.class.getResourceAsStream("/assets/config.properties");
            Properties prop = new Properties();
            try {
                prop.load(in);
                // parseBoolean gives true only for "true" in any letter case; a missing key yields
                // false.
                testMode = Boolean.parseBoolean(prop.getProperty("test"));
            } catch (Exception e) {
                testMode = false;
                return testMode;
            }
        }
        return testMode;
    }
}
