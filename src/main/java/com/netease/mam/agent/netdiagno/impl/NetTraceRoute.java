package com.netease.mam.agent.netdiagno.impl;

import com.netease.mam.agent.netdiagno.NetDiagnoHelper;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Traceroute by probes with a growing time to live, one hop after the other, until the host
 * answers. A hop that does not answer is recorded as "*" with time 0; Java sees no router's
 * address, so the mode is kept only for the report.
 */
public class NetTraceRoute {
    private static final int MAX_HOP = 30;
    private static final int PACKET_SIZE = 60;
    private static final int TIMEOUT_MS = 1000;
    /**
     * Holds only constants, so concurrent traces share no state.
     */
    private static final NetTraceRoute instance = new NetTraceRoute();

    public interface TraceRouteCallback {
        void onTraceStart(String host, String ip, int maxHop, int packetSize);

        void onTraceRecordReceived(int hop, String ip, long time);

        void onTraceSuccess();

        void onTraceFailed();
    }

    public static NetTraceRoute getInstance() {
        return instance;
    }

    public void startTraceRoute(String host, NetDiagnoHelper.TraceMode mode, TraceRouteCallback callback) {
        try {
            // A name that does not resolve throws an IOException. It ends in onTraceFailed without
            // onTraceStart.
            InetAddress address = InetAddress.getByName(host);
            String ip = address.getHostAddress();
            callback.onTraceStart(host, ip, MAX_HOP, PACKET_SIZE);
            for (int hop = 1; hop <= MAX_HOP; hop++) {
                long start = System.nanoTime();
                // The hop number is the probe's time to live. At 1000 ms per hop, a host that
                // never answers takes up to 30 s.
                if (address.isReachable(null, hop, TIMEOUT_MS)) {
                    // Rounded up, so an answer always has a time above 0.
                    callback.onTraceRecordReceived(hop, ip, (System.nanoTime() - start + 999999) / 1000000);
                    callback.onTraceSuccess();
                    return;
                }
                callback.onTraceRecordReceived(hop, "*", 0);
            }
        } catch (IOException e) {
            DiagnoseLog.logDebug(e.getMessage());
        }
        // Reached after 30 silent hops or an IO error. Each call ends in exactly one of
        // onTraceSuccess or onTraceFailed.
        callback.onTraceFailed();
    }
}
