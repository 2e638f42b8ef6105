/*
 * Answers app identity queries for a base service layer and also acts as a SourceProvider. Version
 * name, version code and channel pass straight through from AppConfig. The user agent is fetched
 * once and kept in a static field shared by every instance. The source tag is derived from the
 * country manager. API level, product name and test flag are fixed constants.
 */
package com.fentedex.news.service;

import com.fentedex.news.config.AppConfig;
import com.fentedex.news.country.CountryManager;
import com.netease.tech.baseservice.AppInfoService;

public final class AppInfoServiceImpl implements SourceProvider, AppInfoService {

    /**
     * Filled lazily by getUserAgent; because it is static, one value serves all instances for the
     * life of the process.
     */
    private static String userAgentCache;

    @Override
    public final String getVersion() {
        return AppConfig.getVersionName();
    }

    @Override
    public final String getVersionCode() {
        return AppConfig.getVersionCode();
    }

    @Override
    public final String getChannel() {
        return AppConfig.getChannel();
    }

    @Override
    public final String getUserAgent() {
        // A null result from AppConfig leaves the cache empty, so the next call asks again.
        if (userAgentCache == null) {
            userAgentCache = AppConfig.getUserAgent();
        }
        return userAgentCache;
    }

    @Override
    public final String getSource() {
        // There are three cases, checked in this order: country "none" yields "none"; operator "2"
        // yields a fixed tag; otherwise country and language are joined, so country "ng" with
        // language "en" gives "more_ng_en".
        String operatorId = CountryManager.getOperatorId();
        String countryCode = CountryManager.getCountryCode();
        if ("none".equals(countryCode)) {
            return "none";
        }
        return "2".equals(operatorId) ? "news_africa_android" : ("more_" + CountryManager.getCountryCode() + "_" + CountryManager.getLanguageCode());
    }

    @Override
    public final int getAPILevel() {
        return 0;
    }

    @Override
    public final String getProduct() {
        return "news_africa";
    }

    @Override
    public final boolean isTest() {
        return false;
    }
}
