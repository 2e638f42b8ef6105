/*
 * Per-TID upload settings, with the defaults used when neither the server nor the saved file
 * supplies a value. getPushDuration returns pushTimeBase, except in test mode, where a system
 * property can override it. The fields without a modifier are package-private and are set by
 * NetworkConfigManager.
 */
package com.transsion.net.config;

import app.crypto.CryptoUtils;

import com.transsion.base.AppContextProvider;
import com.transsion.event.EventConfig;

/**
 * 配置
 */
public final class PushConfig {

    public int streamFlag = 1;
    public int urHash = 100;
    long pushTimeBase = 0L;
    public int netWorkFlag = 0;
    public int gMin = 0;
    public int gMax = 100;
    int unMin = 0;
    int unMax = 100;
    /**
     * -1 marks the flag as unset; fillTids skips entries with this value.
     */
    public int dataFlag = -1;
    public long pushTime = 0L;
    public int minInterval = 0;
    public int changeInterval = 0;
    public int eventLimit = 0;
    /**
     * Ten minutes in milliseconds; the server's s value, given in minutes, replaces it.
     */
    long sessionTimeout = 600000L;

    /**
     * Any exception while reading the property falls back to pushTimeBase.
     */
    public long getPushDuration() {
        long duration = pushTimeBase;
        try {
            if (EventConfig.isTestMode()) {
                duration = CryptoUtils.getSystemPropertyLong(AppContextProvider.getContext(), "debug.athena.push_during", pushTimeBase);
            }
        } catch (Exception e) {
        }
        return duration;
    }

    @Override
    public String toString() {
        return "Config {" +
                ", pushTime=" + pushTime +
                ", pushDuration=" + getPushDuration() +
                ", dataFlag=" + dataFlag +
                ", urHash=" + urHash +
                ", gMin=" + gMin +
                ", gMax=" + gMax +
                ", streamFlag=" + streamFlag +
                ", netWorkFlag=" + netWorkFlag +
                '}';
    }
}
