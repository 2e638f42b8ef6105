/*
 * Deduplicates exposure events before passing them to the analytics reporter. Each event is keyed
 * by an MD5 of its item id, referrer, source type and action. A bounded map remembers the last
 * read time sent for each key, and a new event for that key goes out only when its read time is
 * more than 500 ms above the stored one. The exposure views call getInstance and then
 * reportExposure when a view that met its visibility threshold loses focus or detaches.
 */
package com.fentedex.news.widget.base.exposure;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.util.HashUtils;

public class ExposureReporter {

    /**
     * Maps buildKey results to the last read time that was forwarded; past 1000 keys the earliest
     * inserted entry is dropped.
     */
    private static LimitedLinkedMap<String, Long> cache = new LimitedLinkedMap<>(1000);
    private static ExposureReporter instance = null;

    private ExposureReporter() {
    }

    public static ExposureReporter getInstance() {
        if (instance == null) {
            synchronized (ExposureReporter.class) {
                if (instance == null) {
                    instance = new ExposureReporter();
                }
            }
        }
        return instance;
    }

    public static void reportExposure(ReportEvent.ReportEventBuilder builder) {
        ReportEvent reportEvent = builder.build();
        long time = reportEvent.readTime;
        // A zero or negative read time is never forwarded or cached.
        if (time <= 0) {
            return;
        }
        // Report only when the read time exceeds the last recorded one for this item by more than 500 ms
        long threshold = 0;
        // Example: a stored 1200 gives a threshold of 1700, so a read time of 1600 is dropped
        // while 1800 is sent and stored; with no stored value the threshold stays 0 and any
        // positive time is sent.
        Long lastTimeObj = cache.get(buildKey(reportEvent));
        if (lastTimeObj != null) {
            threshold = lastTimeObj + 500;
        }
        if (threshold < time) {
            cache.put(buildKey(reportEvent), time);
            AnalyticsReporter.reportEvent(reportEvent);
        }
    }

    private static String buildKey(ReportEvent event) {
        // Events that share all four fields share one cache entry, whatever else differs in the
        // builder.
        return HashUtils.md5(event.itemId + "_" + event.referrer + "_" + event.sourceType + "_" + event.action);
    }

    /**
     * the visible rate，current is 0.5
     */
    public static float getVisibleRatio() {
        return 0.5f;
    }
}
