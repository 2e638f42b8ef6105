package com.fentedex.news.data;

/**
 * The key of a remote config entry to fetch.
 */
public class CommonConfigRequest {

    public String configKey;
    public String appId;
    public String namespace;
    public String operId;

    /**
     * Arguments go in field order; swapping two strings still compiles but asks for another entry.
     */
    public CommonConfigRequest(String configKey, String appId, String namespace, String operId) {
        this.configKey = configKey;
        this.appId = appId;
        this.namespace = namespace;
        this.operId = operId;
    }
}
