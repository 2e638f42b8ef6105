package com.netease.mam.agent.netdiagno;

/**
 * Settings of the diagnosis queue: debug logging and how many requests may wait.
 */
public class NetDiagnoseConfig {
    private boolean debug = false;
    /**
     * Read once, when NetDiagnoHelper.init builds the queue. Defaults to 100, and values below 1
     * become 1.
     */
    private int queueSize = 100;

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public int getQueueSize() {
        return queueSize;
    }

    public void setQueueSize(int queueSize) {
        this.queueSize = queueSize;
    }
}
