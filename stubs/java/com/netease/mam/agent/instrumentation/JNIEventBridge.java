package com.netease.mam.agent.instrumentation;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Java side of the agent's native network hook, which can't be had here: it
 * keeps the server IPs the tracer names, which the native hook would watch.
 */
public class JNIEventBridge {
    private static final Set<String> ips = Collections.synchronizedSet(new HashSet<String>());

    public static void mayAddIp(String ip) {
        if (ip != null) {
            ips.add(ip);
        }
    }
}
