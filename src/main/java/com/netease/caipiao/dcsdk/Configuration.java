package com.netease.caipiao.dcsdk;

import android.content.Context;

import com.netease.caipiao.dcsdk.constants.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * What the app starts the SDK with: its key, device id and channel, the fragments reported as
 * pages, the screenshot mode for unknown pages and where events are reported.
 */
public class Configuration {
    final Context context;
    final String appKey;
    final String deviceId;
    final String channel;
    /**
     * Screenshots are off unless setSnapshotMode changes this.
     */
    int snapshotMode = Constants.SNAPSHOT_MODE_DISABLE;
    List<String> appPackageNames = new ArrayList<String>();
    List<String> fragmentPages = new ArrayList<String>();
    boolean forGame;
    boolean enableReportLocation;
    /**
     * Default collector address. setCustomEventReportUrl replaces it, and Sprite lets a system
     * property take precedence over both.
     */
    String eventReportUrl = "https://adc.example/1/";
    boolean checkNavigationBar;
    boolean enablePageConfig;

    /**
     * The key, device id and channel are fixed for the life of this object. context supplies the
     * application and a weakly held resource context.
     */
    public Configuration(Context context, String appKey, String deviceId, String channel) {
        this.context = context;
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.channel = channel;
    }

    public Configuration setSnapshotMode(int snapshotMode) {
        this.snapshotMode = snapshotMode;
        return this;
    }

    public Configuration setAppPackageNames(List<String> appPackageNames) {
        // The list is stored as given, so later changes by the caller show through.
        this.appPackageNames = appPackageNames;
        return this;
    }

    public Configuration setFragmentPages(List<String> fragmentPages) {
        // The list is stored as given, not copied. Sprite hands this same list back from
        // getFragmentPages.
        this.fragmentPages = fragmentPages;
        return this;
    }

    public Configuration setForGame(boolean forGame) {
        this.forGame = forGame;
        return this;
    }

    public Configuration setEnableReportLocation(boolean enableReportLocation) {
        this.enableReportLocation = enableReportLocation;
        return this;
    }

    public Configuration setCustomEventReportUrl(String url) {
        this.eventReportUrl = url;
        return this;
    }

    public Configuration checkNavigationBar() {
        this.checkNavigationBar = true;
        return this;
    }

    /**
     * With pages configured, the collector's list of known pages is fetched, and a screenshot of
     * each page not on it is uploaded.
     */
    public Configuration configPages(boolean enable) {
        this.enablePageConfig = enable;
        return this;
    }
}
