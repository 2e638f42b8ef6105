/*
 * Sends analytics in two ways: logEvent turns alternating key/value arguments into a Bundle for
 * Firebase Analytics, while the reportNewsEvent overloads and reportEvent assemble a fixed set of
 * news-tracking fields and hand them to the NewsDataService obtained from ServiceLocator. The
 * shorter reportNewsEvent overloads fill in defaults and all funnel into the seven-argument one.
 * Both news paths add the same context, read at call time: user id, installation id, operator id,
 * version name and channel. Both return without sending anything when ServiceLocator returns null.
 */
package com.fentedex.news.analytics;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import com.fentedex.news.App;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.config.AppConfig;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.util.InstallationId;
import com.fentedex.news.util2.ServiceLocator;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.netease.plugin.datacollection.service.NewsDataService;

public final class AnalyticsReporter {

    /**
     * Logs a Firebase analytics event built from key-value pairs
     *
     * @param event  Name of the event
     * @param string Key-value pairs: Integer and Long values are stored as such; other values are converted to string
     *               {@code <key0, value0, key1, value1,...>}
     */
    public static void logEvent(@Size(max = 40, min = 1) String event, Object... string) {
        Bundle value = new Bundle();
        // Walks whole pairs only, so an odd trailing argument is ignored: ("a", 1, "b") has length
        // 3, the loop runs once, and only a=1 is sent.
        for (int i = 0; i < string.length / 2; i++) {
            int key = i * 2;
            // A pair with a null key or null value is skipped instead of failing on toString.
            if (string[key] != null && string[key + 1] != null) {
                if (string[key + 1] instanceof Integer) {
                    value.putInt(string[key].toString(), (Integer) string[key + 1]);
                } else if (string[key + 1] instanceof Long) {
                    value.putLong(string[key].toString(), (Long) string[key + 1]);
                } else {
                    // Anything that is not an Integer or a Long, such as a Double 1.5 or a
                    // Boolean, is sent as its toString text, e.g. "1.5".
                    value.putString(string[key].toString(), string[key + 1].toString());
                }
            }
        }

        // An empty Bundle is still passed when no pair qualified.
        FirebaseAnalytics.getInstance(App.instance).logEvent(event, value);
    }

    /**
     * Reports specified news event
     *
     * @param fromType   fT
     * @param itemId     id of the feeds item
     * @param sourceType source type of the item
     * @param action     action
     * @param referrer   the page that the action is from (refer)
     * @param readTime   read time, reported only when positive
     */
    @Deprecated
    public static void reportNewsEvent(String fromType, @Nullable String itemId, String sourceType, @NonNull String action, @Nullable String referrer, long readTime) {
        // Adds a null actionParam; the four- and five-argument overloads reach this call with
        // readTime 0.
        reportNewsEvent(fromType, itemId, sourceType, action, referrer, readTime, null);
    }

    @Deprecated
    public static void reportNewsEvent(@Nullable String itemId, String sourceType, @NonNull String action, @Nullable String referrer) {
        // fT is sent as null, and a readTime of 0 keeps the readTime key out of the Bundle.
        reportNewsEvent(null, itemId, sourceType, action, referrer, 0);
    }

    @Deprecated
    public static void reportNewsEvent(String fromType, @Nullable String itemId, String sourceType, @NonNull String action, @Nullable String referrer) {
        reportNewsEvent(fromType, itemId, sourceType, action, referrer, 0);
    }

    @Deprecated
    public static void reportNewsEvent(String fromType, @Nullable String itemId, String sourceType, @NonNull String action, @Nullable String referrer, long readTime, String actionParam) {
        NewsDataService service = ServiceLocator.getService(NewsDataService.class);
        if (service == null) {
            return;
        }

        Bundle bundle = new Bundle();
        // userId is added only when AccountHelper holds one; the other keys are put even when
        // their value is null.
        if (AccountHelper.getInstance().userId != null) {
            bundle.putString("userId", AccountHelper.getInstance().userId);
        }
        bundle.putString("deviceId", InstallationId.getInstance().getInstallationId(App.instance));
        bundle.putString("itemId", itemId);
        bundle.putString("sourceType", sourceType);
        bundle.putString("fT", fromType);
        bundle.putString("action", action);
        bundle.putString("actionParam", actionParam);
        // Here a non-positive readTime omits the key entirely, whereas reportEvent puts the key
        // with a null value.
        if (readTime > 0) {
            bundle.putString("readTime", String.valueOf(readTime));
        }
        bundle.putString("operId", CountryManager.getOperatorId());
        bundle.putString("version", AppConfig.getVersionName());
        bundle.putString("referrer", referrer);
        bundle.putString("channel", AppConfig.getChannel());
        service.uploadNewsData(bundle);
    }

    /**
     * Builds the same payload as the seven-argument reportNewsEvent, plus progress, and follow
     * taken from followTopics; the event's package-private fields are read directly because both
     * classes share a package.
     */
    public static void reportEvent(ReportEvent event) {
        NewsDataService service = ServiceLocator.getService(NewsDataService.class);
        if (service == null) {
            return;
        }

        Bundle bundle = new Bundle();
        if (AccountHelper.getInstance().userId != null) {
            bundle.putString("userId", AccountHelper.getInstance().userId);
        }
        bundle.putString("deviceId", InstallationId.getInstance().getInstallationId(App.instance));
        bundle.putString("itemId", event.itemId);
        bundle.putString("sourceType", event.sourceType);
        bundle.putString("fT", event.fromType);
        bundle.putString("action", event.action);
        bundle.putString("actionParam", event.actionParam);
        // The readTime key is always present here and holds null unless the value is positive,
        // e.g. 0 gives null and 4200 gives "4200".
        bundle.putString("readTime", event.readTime > 0 ? String.valueOf(event.readTime) : null);
        bundle.putString("operId", CountryManager.getOperatorId());
        bundle.putString("version", AppConfig.getVersionName());
        bundle.putString("referrer", event.referrer);
        bundle.putString("progress", event.progress);
        bundle.putString("follow", event.followTopics);
        bundle.putString("channel", AppConfig.getChannel());
        service.uploadNewsData(bundle);
    }
}
