package com.netease.caipiao.dcsdk.receiver;

/**
 * Whether batches are uploaded; while false they are only kept on disk.
 */
public class ReportConfig {
    /**
     * Volatile, so any thread sees a change at once.
     */
    public static volatile boolean romEnabled = true;
}
