/*
 * Stores the user's followed labels as a JSON list under "follow_cache" and mirrors the last saved
 * list in memoryLabels. Adding a label prepends it and removing one drops the first entry with the
 * same id. Both also update SubscriptionStore and go through saveFollowLabels, which writes the
 * preference and refreshes the memory copy. A second key, "device_follow_cache", holds a backup
 * that backupToDevice fills and restoreFromDevice copies back, after which a FlagHolder is posted
 * on RxBus.
 */
package com.fentedex.news.channel;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.fentedex.news.base2.FlagHolder;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.listening.SubscriptionStore;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.fentedex.news.util2.RxBus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class FollowLabelHelper {

    private static Gson gson = new Gson();
    /**
     * Filled only by saveFollowLabels, so it stays empty until the first save in this process;
     * findFirstCachedLabel relies on it.
     */
    private static List<FollowLabelData> memoryLabels = new ArrayList<>();

    /**
     * apply writes asynchronously: the value can be read back at once but may reach disk later.
     */
    public static void saveFollowCache(String str) {
        SharedPrefsProvider.getMainPrefs().edit().putString("follow_cache", str).apply();
    }

    public static List<FollowLabelData> getFollowCache() {
        String json = SharedPrefsProvider.getMainPrefs().getString("follow_cache", "");
        List<FollowLabelData> list = gson.fromJson(json, new TypeToken<List<FollowLabelData>>() {
        }.getType());
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    /**
     * Matches on id and removes at most one entry. SubscriptionStore is told to unsubscribe even
     * when no cached entry matched.
     */
    public static void removeFollowLabel(FollowLabelData followLabelData) {
        List<FollowLabelData> followLabelDataList = getFollowCache();
        Iterator<FollowLabelData> iterator = followLabelDataList.iterator();
        while (iterator.hasNext()) {
            FollowLabelData item = iterator.next();
            if (item.getId() != null && item.getId().equals(followLabelData.getId())) {
                iterator.remove();
                break;
            }
        }
        SubscriptionStore.unsubscribe(followLabelData);
        saveFollowLabels(followLabelDataList);
    }

    /**
     * The stored JSON is deduplicated by the set's equality and keeps first-seen order, but
     * memoryLabels takes the list as given, duplicates included.
     */
    public static void saveFollowLabels(List<FollowLabelData> models) {
        Set<FollowLabelData> set = new LinkedHashSet<>(models);
        saveFollowCache(new Gson().toJson(set));
        memoryLabels.clear();
        memoryLabels.addAll(models);
    }

    public static void addFollowLabel(FollowLabelData data) {
        List<FollowLabelData> list = getFollowCache();
        list.add(0, data);
        SubscriptionStore.subscribe(data);
        saveFollowLabels(list);
    }

    @SuppressLint("CheckResult")
    public static void restoreFromDevice() {
        String json = SharedPrefsProvider.getMainPrefs().getString("device_follow_cache", "");
        List<FollowLabelData> list = gson.fromJson(json, new TypeToken<List<FollowLabelData>>() {
        }.getType());
        if (list == null) {
            list = new ArrayList<>();
        }
        saveFollowLabels(list);
        RxBus.SingletonHolder.getInstance().post(new FlagHolder());
    }

    public static void clearDeviceFollowCache() {
        SharedPrefsProvider.getMainPrefs().edit().putString("device_follow_cache", "").apply();
    }

    /**
     * Round-trips the cache through parsing and serialization, so the backup matches exactly what
     * is now stored.
     */
    public static void backupToDevice() {
        List<FollowLabelData> list = getFollowCache();
        String json = new Gson().toJson(list);
        saveFollowCache(json);
        SharedPrefsProvider.getMainPrefs().edit().putString("device_follow_cache", json).apply();
    }

    public static boolean isStartReading() {
        return SharedPrefsProvider.getMainPrefs().getBoolean("follow_start_reading", false);
    }

    @NonNull
    public static FollowLabelData findFirstCachedLabel(@NonNull List<FollowLabelData> loadLabels) {
        for (FollowLabelData loadLabel : loadLabels) {
            for (FollowLabelData momolyLabel : memoryLabels) {
                if(TextUtils.equals(momolyLabel.id, loadLabel.id)) {
                    return momolyLabel;
                }
            }
        }
        return loadLabels.get(0);
    }

    /**
     * Stays true until markNotFirstLaunch stores false.
     */
    public static boolean isFirstLaunch() {
        return SharedPrefsProvider.getMainPrefs().getBoolean("follow_first", true);
    }

    public static void markNotFirstLaunch() {
        SharedPrefsProvider.getMainPrefs().edit().putBoolean("follow_first", false).apply();
    }
}
