/*
 * Serializable pair of values: whether the agent may connect, and the error stack sampling rate.
 * Both stay at false and 0 until a fetch or a cache load sets them.
 */
package com.netease.mam.agent.config;

import java.io.Serializable;

public class RemoteConfig implements Serializable {
    private boolean connect;
    private int errorStackSamplingRate = 0;//采样频率

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean data) {
        this.connect = data;
    }

    public int getErrorStackSamplingRate() {
        return errorStackSamplingRate;
    }

    public void setErrorStackSamplingRate(int errorStackSamplingRate) {
        this.errorStackSamplingRate = errorStackSamplingRate;
    }

}
