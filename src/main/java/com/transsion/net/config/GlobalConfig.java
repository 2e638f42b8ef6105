/*
 * Holds process-wide upload settings (push interval and threshold, retry count, once and debug
 * flags, device id, global URL and push id list) in one lazily created instance that is mirrored
 * in an encrypted JSON file, global.cfg. getInstance reads that file once under a static lock and
 * fills the fields through load. Every setter and parseConfig write the whole object back through
 * save. parseConfig applies a server response and also sets per-TID URLs in NetworkConfigManager
 * before saving that manager too. pushBytes is rebuilt alongside pushIds as the default-charset
 * bytes of each id, so the two lists stay index-aligned.
 */
package com.transsion.net.config;

import android.text.TextUtils;
import android.util.Log;

import app.crypto.SecureFiles;
import app.upload.CacheManager;
import app.upload.NetworkConfigUpdater;
import app.util.Logger2;

import com.transsion.base.AppContextProvider;
import com.transsion.base.device.DeviceIds;
import com.transsion.event.EventConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络配置
 */
public final class GlobalConfig {

    /**
     * Guards only the lazy creation in getInstance; field reads and writes after creation are not
     * synchronized.
     */
    private static final Object lock = new Object();
    public long pushTime = -1;
    /**
     * Default of 12 hours in milliseconds (43,200,000); parseConfig replaces it with the server's
     * cv hours.
     */
    public long pushDuration = 12 * 60 * 60 * 1000L;
    /**
     * Default of 150 seconds in milliseconds; parseConfig replaces it only with a positive server
     * threshold.
     */
    public long pushThreshold = 150 * 1000L;
    public int retryTimes = 0;
    public long firstTime = 0L;
    public boolean once = true;
    public boolean debug = false;
    public List<String> pushIds = new ArrayList<>();
    public List<byte[]> pushBytes = new ArrayList<>();
    public String globalUrl = "";
    private String uuid;
    /**
     * Persisted format marker: a loaded value of 0 or less triggers a one-time cache migration in
     * load, after which it is raised to 1.
     */
    private int version = 0;
    private static GlobalConfig instance;

    private GlobalConfig() {
    }

    /**
     * An empty read falls back to a default instance. A JSON error inside load is logged there, so
     * the instance keeps the fields read before the failure and defaults for the rest.
     */
    public static GlobalConfig getInstance() {
        synchronized (lock) {
            if (instance == null) {
                String globals = SecureFiles.readEncrypted(new File(getConfigPath()));
                if (!TextUtils.isEmpty(globals)) {
                    try {
                        instance = new GlobalConfig();
                        instance.load(globals);
                        // pushBytes is not persisted, so it is rebuilt here from the loaded
                        // pushIds to keep both lists index-aligned.
                        instance.pushBytes.clear();
                        for (int i=0; i<instance.pushIds.size(); i++) {
                            instance.pushBytes.add(instance.pushIds.get(i).getBytes());
                        }
                    } catch (Exception e) {
                        Logger2.logger.d(Log.getStackTraceString(e));
                    }
                }
                // Covers an empty or missing file and any exception thrown before the assignment
                // above.
                if (instance == null) {
                    instance = new GlobalConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the path from the app's files directory and the configured directory name, creating
     * the directories on every call if needed; the name global.cfg keeps this file apart from the
     * app.cfg used by NetworkConfigManager.
     */
    private static String getConfigPath() {
        String cacheDir = AppContextProvider.getContext().getFilesDir() + File.separator + EventConfig.configDirName + File.separator;
        File cacheDirObj = new File(cacheDir);
        if (!cacheDirObj.exists()) {
            cacheDirObj.mkdirs();
        }
        return cacheDir + "global.cfg";
    }

    /**
     * 设置推送时间
     */
    public void setPushTime(long time) {
        // Each setter rewrites the whole encrypted file, so every change costs one full write.
        this.pushTime = time;
        save();
    }

    /**
     * Writes every persisted field under the short keys that load reads back (pd, th, once, pt,
     * rt, ft, dd, uuid, globalUrl, version, p); pushBytes is left out because it is rebuilt from
     * p. If building the JSON throws, empty content is written, which the next getInstance treats
     * as no saved config.
     */
    public void save() {
        String filePath = getConfigPath();
        String networkIds = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("pd", pushDuration);
            obj.put("th", pushThreshold);
            obj.put("once", once);
            obj.put("pt", pushTime);
            obj.put("rt", retryTimes);
            obj.put("ft", firstTime);
            obj.put("dd", debug);
            obj.put("uuid", uuid);
            obj.put("globalUrl", globalUrl);
            obj.put("version", version);

            JSONArray pushArr = new JSONArray();
            for (String id : pushIds) {
                pushArr.put(id);
            }
            obj.put("p", pushArr);

            networkIds = obj.toString();
        } catch (Exception ignore) {
        }

        SecureFiles.writeEncrypted(filePath, networkIds);

    }

    /**
     * 获取uuid
     */
    public final String getUuid() {
        // Order of preference: a non-empty device uuid from DeviceIds always wins; otherwise the
        // stored uuid is kept; if both are empty, the Android ID is used, then a generated one.
        // Those fallback values stay in memory only and reach the file on the next save.
        String deviceUuid = DeviceIds.getDeviceUuid();
        if (TextUtils.isEmpty(deviceUuid) && TextUtils.isEmpty(uuid)) {
            this.uuid = DeviceIds.getAndroidId();
            Logger2.logger.d("uuid--1 " + uuid);
            if (TextUtils.isEmpty(uuid)) {
                this.uuid = Logger2.generateUuid();
                Logger2.logger.d("uuid--2 " + uuid);
            }
        }
        // Only a non-empty device uuid that differs from the stored one replaces it, and only then
        // is the file rewritten.
        if (!deviceUuid.equals(uuid) && !TextUtils.isEmpty(deviceUuid)) {
            uuid = deviceUuid;
            Logger2.logger.d("uuid--3 " + uuid);
            save();
        }
        return uuid;
    }

    public void enableDebug() {
        debug = true;
        save();
    }

    /**
     * The server sends cv in hours, so cv=12 gives 12 × 3,600,000 = 43,200,000 ms. getLong and
     * getInt throw on missing keys, so a response without cv, threshold or once stops at that
     * point. Fields set before the failure are kept, the networks and p parts are not applied, and
     * the final save still runs.
     */
    public void parseConfig(String s) {
        try {
            if (!TextUtils.isEmpty(s)) {
                JSONObject obj = new JSONObject(s);
                pushDuration = obj.getLong("cv") * 60 * 60 * 1000L;
                long thresh = obj.getLong("threshold");
                if (thresh > 0) {
                    pushThreshold = thresh;
                    save();
                }

                int onceFlag = obj.getInt("once");
                once = onceFlag == 1;
                save();

                // networks.url becomes globalUrl. Each entry in tids maps a TID string to a URL,
                // which is stored only on TIDs already in activeTids; TIDs that are not yet known
                // are skipped.
                if (obj.has("networks")) {
                    JSONObject networks = obj.getJSONObject("networks");
                    globalUrl = networks.getString("url");

                    JSONObject tids = networks.getJSONObject("tids");
                    for (Iterator iterator = tids.keys(); iterator.hasNext(); ) {
                        String id = (String) iterator.next();
                        String url = tids.getString(id);
                        TidConfig config = NetworkConfigManager.getInstance().findTid(Long.parseLong(id));
                        if (config != null) {
                            config.url = url;
                        }
                    }
                }
                // Persists the manager's config even when the response had no networks block.
                NetworkConfigManager.getInstance().save();

                // When p is present, both lists are replaced entirely, so an empty array clears
                // them.
                if (obj.has("p")) {
                    JSONArray ids = obj.getJSONArray("p");
                    pushIds.clear();
                    pushBytes.clear();
                    for (int i = 0; i < ids.length(); i++) {
                        pushIds.add(ids.getString(i));
                        pushBytes.add(ids.getString(i).getBytes());
                    }
                }
            }
        } catch (Exception e) {
            Logger2.logger.d(Log.getStackTraceString(e));
        }
        save();
    }

    public void setRetryTimes(int time) {
        retryTimes = time;
        save();
    }

    /**
     * Reads the keys written by save. pd through dd are required, so a file lacking any of them
     * throws; the error is logged and the fields read before it are kept. uuid, globalUrl and
     * version are optional.
     */
    private void load(String networkIds) {
        Logger2.logger.d("uuid--5 " + networkIds);
        try {
            if (!TextUtils.isEmpty(networkIds)) {
                JSONObject json = new JSONObject(networkIds);
                pushDuration = json.getLong("pd");
                pushThreshold = json.getLong("th");
                once = json.getBoolean("once");
                pushTime = json.getLong("pt");
                retryTimes = json.getInt("rt");
                firstTime = json.getLong("ft");
                debug = json.getBoolean("dd");
                if (json.has("uuid")) {
                    uuid = json.getString("uuid");
                    Logger2.logger.d("uuid--4 " + uuid);
                }
                if (json.has("globalUrl")) {
                    globalUrl = json.getString("globalUrl");
                }
                if (json.has("version")) {
                    version = json.getInt("version");
                }

                // A missing or non-positive version runs the cache update once, then stores
                // version 1 so later loads skip it.
                if (version <= 0) {
                    NetworkConfigUpdater.update(CacheManager.getCacheDir());
                    version = 1;
                    save();
                }

                if (json.has("p")) {
                    JSONArray ids = json.getJSONArray("p");
                    pushIds.clear();
                    pushBytes.clear();
                    for (int i=0; i<ids.length(); i++) {
                        pushIds.add(ids.getString(i));
                        pushBytes.add(ids.getString(i).getBytes());
                    }
                }

            }
        } catch (Exception e) {
            Logger2.logger.d(Log.getStackTraceString(e));
        }
    }

}
