/*
 * Fetches the device's client IP in the background and caches it in a static field.
 * refreshClientIp clears the cached value and queues one ClientIpTask on a single-thread executor.
 * The volatile fetching flag blocks further submissions until that task's finally block resets it,
 * and getClientIp simply reads whatever the last task stored.
 */
package com.netease.mam.agent.util;

import com.netease.mam.agent.net.HttpRequest;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ClientIpFetcher {
    private static String clientIp;
    private static volatile boolean fetching;
    private static final ExecutorService executor;

    static {
        executor = Executors.newSingleThreadExecutor();
    }

    static synchronized void refreshClientIp() {
        if(NetworkInfoUtil.getNetworkType() > 0) {
            synchronized(ClientIpFetcher.executor) {
                if(ClientIpFetcher.fetching) {
                    return;
                }

                // Clearing first means getClientIp returns null while a fetch is in flight, rather
                // than a stale address.
                ClientIpFetcher.clientIp = null;
                ClientIpFetcher.fetching = true;
                ClientIpFetcher.executor.submit(new ClientIpTask());
            }
        }
    }

    public static String getClientIp() {
        return ClientIpFetcher.clientIp;
    }

    private static class ClientIpTask implements Runnable {
        @Override
        public void run() {
            Map<String, String> headers = HttpRequest.getDefaultHeaders();
            HttpRequest request = new HttpRequest(5, headers, null);
            try {
                if(NetworkInfoUtil.getNetworkType() > 0) {
                    String ipResponse = request.execute();
                    JSONObject json = new JSONObject(ipResponse);
                    // A missing "result" key and any exception both store the text "null", while
                    // an offline network stores Java null, so callers can tell a failed fetch from
                    // no fetch.
                    if(json.has("result")) {
                        ClientIpFetcher.clientIp = json.getString("result");
                    }
                    else {
                        ClientIpFetcher.clientIp = "null";
                    }
                }
                else {
                    ClientIpFetcher.clientIp = null;
                }
            }
            catch(Exception e) {
                ClientIpFetcher.clientIp = "null";
                Logger2.logDebug("getClientIp error: " + e.toString());
            }
            finally {
                ClientIpFetcher.fetching = false;
            }
        }
    }

}
