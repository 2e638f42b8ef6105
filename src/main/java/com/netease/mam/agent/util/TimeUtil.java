/*
 * Gives a monotonic millisecond count from nanoTime, and the current time as the agent's config
 * reports it.
 */
package com.netease.mam.agent.util;

import com.netease.mam.agent.MamAgent;

public class TimeUtil {
    public static long getUptimeMillis() {
        return System.nanoTime() / 1000000;
    }

    public static long getCurrentTime() {
        return MamAgent.get().getConfig().getCurrentTime();
    }
}
