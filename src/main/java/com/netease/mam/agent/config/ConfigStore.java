/*
 * Caches the remote configuration in the private SharedPreferences file napm, tied to the app's
 * versionCode. load reads the cache synchronously on the calling thread. refreshAsync fetches a
 * new config on a background thread, saves it, and then applies its sampling rate to the live
 * AgentConfig.
 */
package com.netease.mam.agent.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.netease.mam.agent.AgentConfig;
import com.netease.mam.agent.util.DeviceInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConfigStore {

    public static RemoteConfig load(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("napm", Context.MODE_PRIVATE);
        int cacheVersion = preferences.getInt("appversion", -1);
        int appVersion = getAppVersion(context);

        // Read before the version check, so after an upgrade this call still returns the old
        // cached rate even though the cache is cleared just after.
        int errorSamplingRate = preferences.getInt("errorStackSamplingRate", 0);
        RemoteConfig remoteConfig = new RemoteConfig();
        remoteConfig.setErrorStackSamplingRate(errorSamplingRate);

        // On first run no version is stored, so -1 differs from the app version and connect
        // defaults to true.
        if (cacheVersion != appVersion) {
            //清除缓存
            preferences.edit().clear().apply();
            remoteConfig.setConnect(true);
        } else {
            //获取缓存
            remoteConfig.setConnect(preferences.getBoolean("isconnect", true));
        }

        return remoteConfig;
    }

    private static void save(Context context, RemoteConfig remoteConfig) {
        // A null config from a failed fetch leaves the previous cache in place.
        if (remoteConfig != null) {
            // Only the main process writes; other processes only read the cache.
            if (!DeviceInfo.isMainProcess(context)) {
                return;
            }
            SharedPreferences.Editor editor = context.getSharedPreferences("napm", Context.MODE_PRIVATE).edit();
            editor.putInt("appversion", getAppVersion(context));
            editor.putBoolean("isconnect", remoteConfig.isConnect());
            editor.putInt("errorStackSamplingRate", remoteConfig.getErrorStackSamplingRate());
            editor.apply();
        }
    }

    //异步拉取远程配置，缓存后应用采样率
    public static void refreshAsync(final Context context, final AgentConfig config) {
        // Each call creates its own single-thread executor.
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        singleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                RemoteConfig remoteConfig = new ConfigFetcher(config).fetch();
                save(context, remoteConfig);
                // Runs after save; when the fetch fails, the config keeps its current rate.
                applySamplingRate(config, remoteConfig);
            }
        });
    }

    //把配置的采样率设置到config上
    private static void applySamplingRate(AgentConfig config, RemoteConfig remoteConfig) {
        if (remoteConfig == null) {
            return;
        }
        config.setErrorStackSampleRate(remoteConfig.getErrorStackSamplingRate());
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    private static int getAppVersion(Context context) {
        int ret = 0;
        try {
            ret = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return ret;
    }

}
