/*
 * Keeps per-TID upload settings in two lists. activeTids is persisted in app.cfg as encrypted JSON
 * under "tfg"; pendingTids holds in-memory entries created on demand for TIDs the server has not
 * configured. getInstance loads the file once, or seeds TIDs 0 to 10 with defaults, and applies
 * the session timeout of the last active entry. parseConfig merges a server response into
 * activeTids and promotes matching pending entries. updateFlag, initDefaults and parseConfig call
 * save, which rewrites the whole file. Instance methods lock on the manager itself, separately
 * from the static lock used for creation.
 */
package com.transsion.net.config;

import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import app.crypto.SecureFiles;
import app.util.Logger2;

import com.transsion.athena.Athena;
import com.transsion.base.AppContextProvider;
import com.transsion.event.EventConfig;
import com.transsion.event.upload.TaskCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NetworkConfigManager {

    /**
     * Guards only the lazy creation in getInstance; instance methods synchronize on the manager
     * object instead.
     */
    private static final Object lock = new Object();
    private static NetworkConfigManager instance;
    /**
     * Order matters: findTid returns the first match, and getInstance takes the session timeout
     * from the last entry.
     */
    public List<TidConfig> activeTids = new ArrayList<>();
    /**
     * Never written by save; load clears it, and parseConfig removes an entry once the server
     * configures its TID.
     */
    public List<TidConfig> pendingTids = new ArrayList<>();

    private NetworkConfigManager() {
    }

    public static NetworkConfigManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                String networkConfig = SecureFiles.readEncrypted(new File(getConfigPath()));
                if (!TextUtils.isEmpty(networkConfig)) {
                    try {
                        instance = new NetworkConfigManager();
                        instance.load(networkConfig);
                        // The last loaded entry's session timeout becomes the global one; an empty
                        // list leaves the global value unchanged.
                        if (instance.activeTids.size() > 0) {
                            TidConfig last = instance.activeTids.get(instance.activeTids.size() - 1);
                            EventConfig.setSessionTimeout(last.config.sessionTimeout);
                        }
                    } catch (Exception e) {
                        Logger2.logger.d(Log.getStackTraceString(e));
                    }
                }
                // Only an empty file gets the seeded defaults, which initDefaults saves at once. A
                // file that parses but lacks "tfg" yields a manager with no TIDs and no defaults.
                if (instance == null) {
                    instance = new NetworkConfigManager();
                    instance.initDefaults(0);
                }
            }
        }
        return instance;
    }

    private static String getConfigPath() {
        String cacheDir = AppContextProvider.getContext().getFilesDir() + File.separator + EventConfig.configDirName + File.separator;
        File cacheDirObj = new File(cacheDir);
        if (!cacheDirObj.exists()) {
            cacheDirObj.mkdirs();
        }
        return cacheDir + "app.cfg";
    }

    /**
     * Covers TIDs 0 through 10 inclusive (11 entries). Missing ones are added with urHash 100,
     * streamFlag 1, netWorkFlag 0 and eventLimit 1; existing ones only get their pushTimeBase set
     * to base. parseConfig passes -1 when no TID in its response had a cv other than -1.
     */
    private synchronized void initDefaults(long base) {
        for (int i = 0; i <= 10; i++) {
            TidConfig config = findTid(i);
            if (config == null) {
                PushConfig ptc = new PushConfig();
                ptc.pushTimeBase = base;
                ptc.urHash = 100;
                ptc.streamFlag = 1;
                ptc.netWorkFlag = 0;
                ptc.eventLimit = 1;
                activeTids.add(new TidConfig(i, ptc));
            } else {
                config.config.pushTimeBase = base;
            }
        }
        save();
    }

    /**
     * 查找网络链接
     */
    public synchronized TidConfig findTid(long tid) {
        // Searches activeTids only, in list order; pending entries are found through findPending.
        for (TidConfig config : activeTids) {
            if (config.tid == tid) {
                return config;
            }
        }
        return null;
    }

    /**
     * Looks in the active list first, then the pending one. The file is saved only when the flag
     * actually changes, but changeInterval is incremented on every call, including calls with an
     * unchanged flag, and reaches the file on the next save. For a TID found in neither list
     * nothing is stored.
     */
    public synchronized void updateFlag(long tid, int flag) {
        TidConfig config = findTid(tid);
        if (config == null) {
            config = findPending(tid);
        }
        if (config != null) {
            if (flag != config.config.dataFlag) {
                config.config.dataFlag = flag;
                save();
            }
            config.config.changeInterval++;
        } else {
            EventConfig.getCallback();
        }
    }

    /**
     * 解析并保存网络配置
     */
    @RequiresApi(api = 3)
    public synchronized void parseConfig(String s) {
        // The response is an object keyed by TID strings. Each value must contain cv, ur, iw and
        // ct; a missing key or a non-numeric TID throws and skips the remaining entries, while the
        // entries merged so far are kept and saved below. cv is in minutes (cv=10 gives 600,000
        // ms). s is also in minutes (s=30 gives 1,800,000 ms) and is applied globally at once, so
        // the last entry processed that has s sets the global timeout.
        if (TextUtils.isEmpty(s)) {
            return;
        }
        try {
            JSONObject resultObj = new JSONObject(s);
            // Stays true unless some entry has a cv other than -1. An empty response object also
            // leaves it true, which sets pushTimeBase to -1 on TIDs 0 to 10 and adds any of them
            // that are missing.
            boolean needInit = true;
            for (Iterator iterator = resultObj.keys(); iterator.hasNext(); ) {
                String id = (String) iterator.next();
                int netWorkFlag, streamFlag, cv, ur;
                int tid = Integer.parseInt(id);
                TidConfig wrapper = findTid(tid);
                if (wrapper == null) {
                    // setTid, unlike the two-argument constructor, derives the prefix hash for
                    // TIDs above 10000 that findTidByPrefix matches on.
                    wrapper = new TidConfig();
                    wrapper.setTid(tid);
                    TidConfig existed = findPending(tid);
                    // A new active entry inherits the data flag that updateFlag may have recorded
                    // on its pending counterpart.
                    if (existed != null) {
                        wrapper.config.dataFlag = existed.config.dataFlag;
                    }
                    activeTids.add(wrapper);
                }
                JSONObject node = resultObj.getJSONObject(id);
                cv = node.getInt("cv");
                ur = node.getInt("ur");
                if (node.has("gmin")) {
                    wrapper.config.gMin = node.getInt("gmin");
                }
                if (node.has("gmax")) {
                    wrapper.config.gMax = node.getInt("gmax");
                }
                if (node.has("enmin")) {
                    wrapper.config.unMin = node.getInt("enmin");
                }
                if (node.has("enmax")) {
                    wrapper.config.unMax = node.getInt("enmax");
                }
                netWorkFlag = node.getInt("iw");
                streamFlag = node.getInt("ct");
                if (node.has("num")) {
                    wrapper.config.minInterval = node.getInt("num");
                }
                if (node.has("s")) {
                    // Server sends minutes
                    wrapper.config.sessionTimeout = node.getInt("s") * 60L * 1000;
                    EventConfig.setSessionTimeout(wrapper.config.sessionTimeout);
                }
                if (node.has("el")) {
                    wrapper.config.eventLimit = node.getInt("el");
                }
                wrapper.config.pushTimeBase = cv * 60L * 1000;
                wrapper.config.urHash = ur;
                wrapper.config.netWorkFlag = netWorkFlag;
                wrapper.config.streamFlag = streamFlag;
                if (cv != -1) {
                    needInit = false;
                }
                // The loop breaks right after remove, so the iterator is not advanced after the
                // list changes.
                for (TidConfig pending : pendingTids) {
                    if (pending.tid == tid) {
                        pendingTids.remove(pending);
                        break;
                    }
                }
            }
            if (needInit) {
                initDefaults(-1);
            }
            if (Athena.getListener() != null) {
                Athena.getListener();
            }
        } catch (Exception e) {
            Logger2.logger.d(Log.getStackTraceString(e));
        }
        // Runs whether or not parsing succeeded, followed by a flush of pending events.
        save();
        Athena.flushEvents();
    }

    /**
     * Passes every non-sampled TID whose data flag is set to the handler.
     */
    public synchronized boolean fillTids(TaskCallback handler) {
        // dataFlag -1 is the PushConfig default, so only entries whose flag was set by updateFlag,
        // or loaded from the file with another value, reach the handler. Pending entries are never
        // passed, and the result is always true.
        for (TidConfig config : activeTids) {
            if (EventConfig.isNotSampled(config.tid)) {
                if (config.config.dataFlag
                        != -1) {
                    handler.handle(config);
                }
            }
        }
        return true;
    }

    /**
     * 查找符合的链接
     */
    public synchronized TidConfig findTidByPrefix(long hash) {
        // Entries with hash 0 match when their decimal TID starts with the digits of the argument:
        // hash 12 matches TID 123. Entries with a hash need an exact match: TID 12345678, set
        // through setTid, has hash 1234 and matches only 1234. Entries built with the two-argument
        // constructor keep hash 0. The first match in list order wins.
        for (TidConfig config : activeTids) {
            if (config == null) {
                continue;
            }
            if (config.hash == 0) {
                String tidString = config.tid + "";
                if (tidString.startsWith(String.valueOf(hash))) {
                    return config;
                }
            } else {
                if (config.hash == hash) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * 保存配置
     */
    public synchronized void save() {
        // Writes only activeTids, under "tfg". If building the JSON throws, empty content is
        // written, which the next getInstance treats as no saved config and so seeds the defaults.
        String filePath = getConfigPath();
        String networkIds = "";
        try {
            JSONObject obj = new JSONObject();
            JSONArray arr = new JSONArray();
            for (TidConfig tid : activeTids) {
                arr.put(toJson(tid));
            }

            obj.put("tfg", arr);
            networkIds = obj.toString();
        } catch (Exception ignore) {
        }

        SecureFiles.writeEncrypted(filePath, networkIds);

    }

    /**
     * An active entry is returned as is; otherwise a pending one is reused; otherwise a new
     * pending entry is created with a 10-minute base (600,000 ms). The new entry is not saved, and
     * its eventLimit stays at the PushConfig default of 0, unlike the 1 that initDefaults sets.
     */
    public final synchronized TidConfig getOrCreate(long tid) {
        TidConfig config = findTid(tid);
        if (config == null) {
            config = findPending(tid);
        } else {
            return config;
        }
        if (config == null) {
            PushConfig ptc = new PushConfig();
            ptc.pushTimeBase = 10 * 60 * 1000;
            ptc.urHash = 100;
            ptc.streamFlag = 1;
            ptc.netWorkFlag = 0;
            config = new TidConfig(tid, ptc);
            pendingTids.add(config);
        }
        return config;
    }

    /**
     * Skips null entries.
     */
    private synchronized TidConfig findPending(long tid) {
        for (TidConfig config : pendingTids) {
            if (config != null && config.tid == tid) {
                return config;
            }
        }
        return null;
    }

    /**
     * Reads the cfg keys that toJson writes. A missing key stops at that point, keeping the fields
     * read before it and PushConfig defaults for the rest. An entry is always returned, with tid 0
     * if "tid" is missing. Going through setTid restores the prefix hash for TIDs above 10000.
     */
    private static TidConfig parseTid(JSONObject serverJson) {
        TidConfig tid = new TidConfig();
        try {
            tid.setTid(serverJson.getInt("tid"));
            JSONObject cfg = serverJson.getJSONObject("cfg");
            PushConfig config = tid.config;
            config.changeInterval = cfg.getInt("ci");
            config.dataFlag = cfg.getInt("df");
            config.eventLimit = cfg.getInt("el");

            config.gMax = cfg.getInt("gmax");
            config.gMin = cfg.getInt("gmin");
            config.minInterval = cfg.getInt("mi");
            config.netWorkFlag = cfg.getInt("nf");
            config.pushTimeBase = cfg.getLong("pd");
            config.pushTime = cfg.getLong("pt");
            config.sessionTimeout = cfg.getLong("se");
            config.streamFlag = cfg.getInt("sf");
            config.unMax = cfg.getInt("unmax");
            config.unMin = cfg.getInt("unmin");
            config.urHash = cfg.getInt("urhash");
        } catch (Exception ignore) {
        }
        return tid;
    }

    /**
     * Replaces the active list with the entries in "tfg" and clears the pending list. If "tfg" is
     * missing, the exception is thrown before activeTids is cleared, so the list is left as it
     * was.
     */
    private synchronized void load(String networkIds) {
        try {
            if (!TextUtils.isEmpty(networkIds)) {
                JSONObject json = new JSONObject(networkIds);
                pendingTids.clear();
                JSONArray arr = json.getJSONArray("tfg");
                activeTids.clear();
                for (int i = 0; i < arr.length(); i++) {
                    activeTids.add(parseTid(arr.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            Logger2.logger.d(Log.getStackTraceString(e));
        }
        if (Athena.getListener() != null) {
            Athena.getListener();
        }
    }

    /**
     * 转换json
     */
    private static JSONObject toJson(TidConfig config) {
        // Mirror of parseTid. pd is written from getPushDuration, so in test mode the saved base
        // can be the system-property override rather than pushTimeBase.
        JSONObject obj = new JSONObject();
        try {
            obj.put("tid", config.tid);
            obj.put("url", config.url);

            JSONObject cfg = new JSONObject();
            cfg.put("ci", config.config.changeInterval);
            cfg.put("df", config.config.dataFlag);
            cfg.put("el", config.config.eventLimit);

            cfg.put("gmax", config.config.gMax);
            cfg.put("gmin", config.config.gMin);
            cfg.put("mi", config.config.minInterval);
            cfg.put("nf", config.config.netWorkFlag);
            cfg.put("pd", config.config.getPushDuration());
            cfg.put("pt", config.config.pushTime);
            cfg.put("se", config.config.sessionTimeout);
            cfg.put("sf", config.config.streamFlag);
            cfg.put("unmax", config.config.unMax);
            cfg.put("unmin", config.config.unMin);
            cfg.put("urhash", config.config.urHash);
            obj.put("cfg", cfg);
        } catch (Exception ignore) {
        }
        return obj;
    }

}
