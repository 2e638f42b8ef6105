package com.transsion.push.bean;

import java.util.List;

/**
 * The push config that the push server answers a sync with.
 */
public final class ConfigInfo {
    public Config config;
    public Whitelist whitelist;

    /**
     * Intervals are in seconds. syncConfig keeps uploadInterval, mobileUploadInterval and
     * alarmCheckInterval in the preferences, but not version or retryInterval.
     */
    public static final class Config {
        public int version;
        /** Seconds, as are the other intervals. */
        public int uploadInterval;
        public int mobileUploadInterval;
        public int alarmCheckInterval;
        public int retryInterval;
    }

    /** The other apps that may be handed a message. */
    public static final class Whitelist {
        public List<Apps> apps;
    }

    public static final class Apps {
        public String id;
        public String pkg;
    }
}
