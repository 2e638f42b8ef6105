package com.fentedex.news.fcm;

import com.fentedex.news.analytics.AnalyticsReporter;

/**
 * Reports that a push was opened, by the id of the content it links to.
 */
public final class PushReporter {
    private PushReporter() {
    }

    public static void reportPush(String id) {
        // Only the content id is sent; the second value is null.
        AnalyticsReporter.reportNewsEvent(id, null, "action_push_click", "referrer_push");
    }
}
