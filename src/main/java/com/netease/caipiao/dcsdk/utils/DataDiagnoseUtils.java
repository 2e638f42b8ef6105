package com.netease.caipiao.dcsdk.utils;

import com.netease.caipiao.dcsdk.log.Logger;

/**
 * Notes the cache's losses: batches dropped from disk or never written to or read from it.
 */
public class DataDiagnoseUtils {
    public static void sdCacheDeleted(long bytes) {
        // These only write a debug log line; the byte counts are not kept or sent anywhere from
        // here.
        Logger.debug("diagnose", "disk cache full, %d bytes dropped", bytes);
    }

    public static void ramCacheDumpFailed(int bytes) {
        Logger.debug("diagnose", "writing %d bytes to disk failed", bytes);
    }

    public static void readSdCacheFailed(int bytes) {
        Logger.debug("diagnose", "reading %d bytes from disk failed", bytes);
    }
}
