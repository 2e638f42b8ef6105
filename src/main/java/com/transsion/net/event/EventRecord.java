/*
 * Represents one cached event, built from a model EventConfig's timestamp and an event name. When
 * flag is 1, its fixed and shift data are read from two encrypted files named "<timestamp>_<name>"
 * with .event and .shift extensions under the cache directory. fillJson merges both sets of data
 * into the outgoing JSON object.
 */
package com.transsion.net.event;

import app.crypto.SecureFiles;
import app.util.Logger2;

import android.text.TextUtils;
import android.util.Log;

import com.transsion.base.AppContextProvider;
import com.transsion.net.model.EventConfig;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Model of the event cache.
 */

public final class EventRecord implements JsonFiller {
    public long eventTime;
    public String eventName;
    public String fixedData;
    public String shiftyData = "{}";
    /**
     * Static and reassigned by every constructor, so the path helpers use the directory set by the
     * most recent record; before any record is built, it is null and the paths begin with "null".
     */
    public static String cacheDir;

    public EventRecord(EventConfig eventConfig, String name) {
        this.eventTime = eventConfig.timestamp;
        this.eventName = name;
        cacheDir = AppContextProvider.getContext().getFilesDir() + File.separator + com.transsion.event.EventConfig.cacheDirName + File.separator;
        File cache = new File(cacheDir);
        if (!cache.exists()) {
            cache.mkdirs();
        }

        // For any other flag, fixedData stays null and shiftyData stays "{}", so fillJson adds
        // only the event name.
        if (eventConfig.flag == 1) {
            fixedData = SecureFiles.readEncrypted(new File(getEventFilePath(eventTime, name)));
            if (TextUtils.isEmpty(fixedData)) {
                fixedData = "{}";
            }
            shiftyData = SecureFiles.readEncrypted(new File(getShiftFilePath(eventTime, name)));
            if (TextUtils.isEmpty(shiftyData)) {
                shiftyData = "{}";
            }
        }
    }

    public static String getEventFilePath(long timestamp, String key) {
        // For example, timestamp 1000 and key "open" give cacheDir + "1000_open.event";
        // Locale.ENGLISH keeps the digits in ASCII.
        String filePath = cacheDir + String.format(Locale.ENGLISH, "%d_%s.event", timestamp, key);
        return filePath;
    }

    public static String getShiftFilePath(long timestamp, String key) {
        String filePath = cacheDir + String.format(Locale.ENGLISH, "%d_%s.shift", timestamp, key);
        return filePath;
    }

    @Override
    public String toString() {
        return "AppData{" +
                ", eventName='" + eventName + '\'' +
                ", fixedData='" + fixedData + '\'' +
                ", shiftyData='" + shiftyData + '\'' +
                '}';
    }

    /**
     * Fixed keys are copied first, then shift keys, so a shift key with the same name overwrites a
     * fixed one. Invalid JSON stops the merge at that point and keeps the keys already copied.
     */
    @Override
    public void fillJson(JSONObject data) {
        try {
            data.put("event", eventName);
            if (fixedData != null && !TextUtils.isEmpty(fixedData)) {
                JSONObject dataObj = new JSONObject(fixedData);
                for (Iterator iterator = dataObj.keys(); iterator.hasNext(); ) {
                    String key = (String) iterator.next();
                    data.put(key, dataObj.get(key));
                }
            }
            if (shiftyData != null && !TextUtils.isEmpty(shiftyData)) {
                JSONObject dataObj = new JSONObject(shiftyData);
                for (Iterator iterator = dataObj.keys(); iterator.hasNext(); ) {
                    String key = (String) iterator.next();
                    Object value = dataObj.get(key);
                    // Strips the "&add" and "&append" markers: "count&add" becomes "count". If
                    // both "x&add" and "x" are present, whichever comes later in key order wins.
                    String keyNew = key.replace("&add", "");
                    keyNew = keyNew.replace("&append", "");
                    data.put(keyNew, value);
                }
            }
        } catch (Exception e) {
            Logger2.logger.d("buildJson error:" + e.getMessage());
            Logger2.logger.d(Log.getStackTraceString(e));
        }
    }
}
