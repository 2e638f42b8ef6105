/*
 * Answers which DNS server the device is using. On Wi-Fi (network type 5) it first looks in
 * dnsCache, keyed by NetworkInfoUtil.getSsid(); those entries come from DnsRefreshTask parsing
 * NetDiagnoHelper.getNsInfo() on a single-thread executor. Otherwise, or while no fresh Wi-Fi
 * entry exists, it returns the net.dns1 system property cached in systemDnsEntry. Entries expire
 * after DnsEntry.TTL_MS (3 hours), failed refreshes are retried at most every REFRESH_INTERVAL_MS
 * (30 minutes), and the volatile dnsRefreshing flag keeps at most one refresh queued.
 */
package com.netease.mam.agent.util;

import com.netease.mam.agent.upload.DataUploader;
import com.netease.mam.agent.debug.DebugData;
import com.netease.mam.agent.netdiagno.NetDiagnoHelper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class DnsServerCache {
    private static final Map<String, DnsEntry> dnsCache = new HashMap<String, DnsEntry>();
    private static DnsEntry systemDnsEntry;
    private static long lastRefreshTime;
    private static volatile boolean dnsRefreshing;
    private static final long REFRESH_INTERVAL_MS = 1800000L;
    private static ExecutorService executor;

    static {
        DnsServerCache.executor = Executors.newSingleThreadExecutor();
    }

    private static String getCachedDnsServer() {
        // Returns null when the current network has no entry or its entry is older than the TTL.
        String ssid = NetworkInfoUtil.getSsid();
        return DnsServerCache.dnsCache.containsKey(ssid) && !DnsServerCache.dnsCache.get(ssid).isExpired() ? DnsServerCache.dnsCache.get(ssid).dnsServer : null;
    }

    private static synchronized String resolveSystemDns() {
        if(DnsServerCache.systemDnsEntry == null || DnsServerCache.systemDnsEntry.isExpired()) {
            DnsServerCache.loadSystemDnsProperty();
            if(DnsServerCache.systemDnsEntry != null) {
                return DnsServerCache.systemDnsEntry.dnsServer;
            }

            return null;
        }

        return DnsServerCache.systemDnsEntry.dnsServer;
    }

    /**
     * The check and the flag update happen under the dnsCache lock, so two callers cannot both
     * queue a task; the task clears the flag in its finally block.
     */
    private static void refreshDnsCache() {
        Object lock = DnsServerCache.dnsCache;
        synchronized(lock) {
            if(DnsServerCache.getCachedDnsServer() != null) {
                return;
            }

            if(DnsServerCache.dnsRefreshing) {
                return;
            }

            DnsServerCache.dnsRefreshing = true;
            DnsServerCache.executor.submit(new DnsRefreshTask());
        }
    }

    private static synchronized void loadSystemDnsProperty() {
        // Installs an already-expired entry first, then replaces it. On failure the replacement
        // holds a null server, which resolveSystemDns returns until that entry expires 3 hours
        // later.
        DnsServerCache.systemDnsEntry = new DnsEntry();
        try {
            Class<?> classOfSystemProperties = Class.forName("android.os.SystemProperties");
            Method method = classOfSystemProperties.getMethod("get", String.class);
            String dns1 = (String)method.invoke(null, "net.dns1");
            DnsServerCache.systemDnsEntry = new DnsEntry(System.currentTimeMillis(), dns1);
        }
        catch(Exception e) {
            DnsServerCache.systemDnsEntry = new DnsEntry(System.currentTimeMillis(), null);
            Logger2.logDebug("getDnsFromSysProp error: " + e.getMessage());
        }
    }

    static void onNetworkChange() {
        if(NetworkInfoUtil.getNetworkType() > 0) {
            DnsServerCache.loadSystemDnsProperty();
            if(NetworkInfoUtil.getNetworkType() == 5) {
                DnsServerCache.refreshDnsCache();
                // Resetting the refresh time lets the next getDnsServer call queue another refresh
                // right away if this one does not fill the cache.
                DnsServerCache.lastRefreshTime = 0;
            }
        }
    }

    private static void reportDnsError(String message) {
        try {
            JSONObject json = new JSONObject();
            json.put("message", message);
            DebugData data = new DebugData("get_dns_server_error", json.toString());
            DataUploader.getInstance().upload(data);
        }
        catch(JSONException ignored) {
        }
    }

    public static String getDnsServer() {
        // Type 0 means no connection, so no server is reported.
        if(NetworkInfoUtil.getNetworkType() == 0) {
            return null;
        }

        if(NetworkInfoUtil.getNetworkType() == 5) {
            String dnsFromCache = DnsServerCache.getCachedDnsServer();
            if(dnsFromCache != null) {
                return dnsFromCache;
            }

            // lastRefreshTime is set only by failed refreshes, so after a failure the next attempt
            // waits 30 minutes; when lastRefreshTime is 0 the check always passes.
            if(System.currentTimeMillis() - DnsServerCache.lastRefreshTime > DnsServerCache.REFRESH_INTERVAL_MS) {
                DnsServerCache.refreshDnsCache();
            }

            return DnsServerCache.resolveSystemDns();
        }

        return DnsServerCache.resolveSystemDns();
    }

    private static void markRefreshTime() {
        DnsServerCache.lastRefreshTime = System.currentTimeMillis();
    }

    static class DnsEntry {
        long timestamp;
        String dnsServer;
        static final long TTL_MS = 10800000L;

        /**
         * The timestamp is set a full TTL in the past, so isExpired() is true right away.
         */
        public DnsEntry() {
            super();
            this.timestamp = System.currentTimeMillis() - DnsEntry.TTL_MS;
        }

        public DnsEntry(long t, String dns) {
            super();
            this.timestamp = t;
            this.dnsServer = dns;
        }

        boolean isExpired() {
            return System.currentTimeMillis() - this.timestamp >= DnsEntry.TTL_MS;
        }
    }

    static class DnsRefreshTask implements Runnable {
        @Override
        public void run() {
            try {
                if(NetworkInfoUtil.getNetworkType() == 5) {
                    String nsInfo = NetDiagnoHelper.getNsInfo();
                    if(nsInfo != null && nsInfo.contains("dns = ")) {
                        int dnsStart = nsInfo.indexOf("dns = ");
                        int dnsEnd = nsInfo.indexOf(";", dnsStart);
                        // Skips the "dns = " prefix plus one character and drops the character before ';'
                        String dnsServer = nsInfo.substring(dnsStart + 7, dnsEnd - 1);
                        String ssid = NetworkInfoUtil.getSsid();
                        DnsServerCache.dnsCache.put(ssid, new DnsEntry(System.currentTimeMillis(), dnsServer));
                        return;
                    }

                    // Output without "dns = " counts as a failure; it is reported via DataUploader
                    // unless it is null or says the host could not be resolved.
                    DnsServerCache.markRefreshTime();
                    if(nsInfo == null || nsInfo.contains("Unable to resolve host")) {
                        return;
                    }

                    DnsServerCache.reportDnsError("nstool result did not contains dns : " + nsInfo);
                }
            }
            catch(Exception ignored) {
                DnsServerCache.markRefreshTime();
            }
            finally {
                DnsServerCache.dnsRefreshing = false;
            }
        }
    }

}
