/*
 * Holds process-wide event settings in static fields and builds the collector URLs from them. Each
 * URL getter joins a base chosen by buildUrl with a path field, so host, devHost, testMode and the
 * path fields must be set before any URL is built. Sampling checks read samplingDisabled and
 * sampleIds together. Session, app id and pause state are plain static values read and written
 * through the getters and setters.
 */
package com.transsion.event;

import android.os.Bundle;
import android.text.TextUtils;

import app.strings.StringBuilders;
import com.transsion.net.config.GlobalConfig;
import com.transsion.net.config.NetworkConfigManager;
import com.transsion.net.config.TidConfig;

import java.util.ArrayList;

public final class EventConfig
{
    public static String host;
    public static String devHost;
    public static String sdkHost;
    public static boolean testMode;
    private static Bundle extras;
    private static String sessionId = "";
    /**
     * 600000 ms, ten minutes; getSessionTimeout also falls back to this value for short timeouts.
     */
    private static long sessionTimeout = 60 * 10 * 1000;
    private static String appId = "";
    private static String channel = "";
    private static boolean initialized;
    private static boolean paused;
    private static boolean networkAvailable;
    public static boolean configLoaded;
    public static boolean logEnabled;
    private static long lastTimestamp;
    public static long sessionStart;
    private static int versionCode;
    private static Listener callback = new Listener(){};
    public static byte[] keyBytes;
    public static String sdkKey;
    public static String sdkVersion;
    /**
     * While this is true, isSampled answers false and isNotSampled answers true for any id.
     */
    public static boolean samplingDisabled = true;
    private static ArrayList<Integer> sampleIds;
    public static int sampleLimit = 500;
    public static int batchSize = 1;
    public static long maxCacheBytes;
    public static String cacheDirName = "cache";
    public static String configDirName = "config";
    public static String fdPath;
    public static String fePath;
    public static String fcPath;

    public static Listener getCallback()
    {
        return callback;
    }

    public static String configPath;
    public static String eventPath;
    public static String uploadPath;

    /**
     * Passes -1, so only host or devHost is used; the global and per-task overrides apply only to
     * getEventUrl.
     */
    public static String getConfigUrl()
    {
        return buildUrl(-1)+configPath;
    }
    public static String getUploadUrl()
    {
        return buildUrl(-1)+uploadPath;
    }

    // -1 selects the default host; otherwise a custom or per-task host may override it
    private static String buildUrl(long taskId)
    {
        StringBuilder builder = StringBuilders.newBuilder("https://");
        // testMode picks devHost, else host. For any taskId other than -1, a non-empty global URL
        // replaces that choice, and a non-empty URL on the matching task config then replaces the
        // global one.
        String env_url = testMode?devHost:host;
        if (taskId != -1)
        {
            if (!TextUtils.isEmpty(GlobalConfig.getInstance().globalUrl))
                env_url = GlobalConfig.getInstance().globalUrl;
            TidConfig task = NetworkConfigManager.getInstance().findTid(taskId);
            if (task != null && !TextUtils.isEmpty(task.url))
            {
                env_url = task.url;
            }
        }
        return System.getProperty("athena.collector.url", builder.append(env_url).toString());
    }

    public static String getEventUrl(long taskId)
    {
        return buildUrl(taskId)+eventPath;
    }

    public static boolean isSampled(long id)
    {
        if (samplingDisabled)
            return false;

        // A null list counts as empty; each int entry is widened to long for the comparison, so id
        // 1234 matches entry 1234.
        if (sampleIds != null)
            for (int n : sampleIds)
                if (n == id)
                    return true;

        return false;
    }

    /**
     * Same lookup as isSampled, except that disabled sampling answers true here instead of false.
     */
    public static boolean isNotSampled(long id)
    {
        if (samplingDisabled)
            return true;

        if (sampleIds != null)
            for (int n : sampleIds)
                if (n == id)
                    return true;

        return false;
    }

    public static int getVersionCode()
    {
        return versionCode;
    }

    public static void setVersionCode(int i)
    {
        versionCode = i;
    }

    public static long getLastTimestamp()
    {
        return lastTimestamp;
    }

    public static void setLastTimestamp(long l)
    {
        lastTimestamp = l;
    }

    public static void setPaused(boolean b)
    {
        paused = b;
    }

    public static boolean isPaused()
    {
        return paused;
    }

    public static boolean isInitialized()
    {
        return initialized;
    }

    public static void markInitialized()
    {
        initialized = true;
    }

    public static void setExtras(Bundle bundle)
    {
        extras = bundle;
    }

    public static Bundle getExtras()
    {
        return extras;
    }

    public static String getAppId()
    {
        return appId;
    }

    public static void setAppId(String s)
    {
        // Only the first non-empty id is kept: setAppId("a") followed by setAppId("b") leaves "a".
        if (TextUtils.isEmpty(appId))
            appId = s;
    }

    public static String getChannel()
    {
        return channel;
    }

    public static boolean isNetworkAvailable()
    {
        return networkAvailable;
    }

    public static void setSessionId(String s)
    {
        sessionId = s;
    }

    public static String getSessionId()
    {
        return sessionId;
    }

    public static void setSessionTimeout(long l)
    {
        // Zero is ignored, so the previous timeout is kept.
        if (l != 0)
            sessionTimeout = l;
    }

    public static long getSessionTimeout()
    {
        // Timeouts under 300000 ms (five minutes) read back as 600000; for example, a stored
        // 120000 returns 600000, while 400000 is returned unchanged.
        return sessionTimeout < 5 * 60 * 1000 ? 10 * 60 * 1000 : sessionTimeout;
    }

    /**
     * Test-mode events carry no sdk code.
     */
    public static boolean isInternal()
    {
        return testMode;
    }

    public static String getScode()
    {
        return sdkKey;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static void disableTestMode()
    {
        testMode = false;
    }


}
