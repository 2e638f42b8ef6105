package com.netease.tech.baseservice;

/**
 * What plugins may ask about the host app.
 */
public interface AppInfoService {

    String getProduct();

    String getVersion();

    /**
     * The version code comes as a String, unlike the int API level.
     */
    String getVersionCode();

    String getChannel();

    String getUserAgent();

    int getAPILevel();

    boolean isTest();
}
