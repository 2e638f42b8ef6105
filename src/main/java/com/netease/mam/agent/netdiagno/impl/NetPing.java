package com.netease.mam.agent.netdiagno.impl;

/**
 * Pings a host a number of times with the system's ping.
 */
public class NetPing {
    public static class PingTask extends PingExecutor.PingConfig {
        public PingTask(String host, int count) {
            super(host, count);
        }
    }

    /**
     * PingExecutor does all the work; PingTask only gives callers this class's name for its
     * config.
     */
    public static String executePing(PingTask task) {
        return PingExecutor.ping(task);
    }
}
