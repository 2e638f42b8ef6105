/*
 * Holds one remote config entry as a key and its value in text, read through the two getters.
 */
package com.fentedex.news.data;

/**
 * One remote config entry.
 */
public class CommonConfigResponse {

    public String configKey;
    public String configValue;

    public String getConfigKey() {
        return configKey;
    }

    public String getConfigValue() {
        return configValue;
    }
}
