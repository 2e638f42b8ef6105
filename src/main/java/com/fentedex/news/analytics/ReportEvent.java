/*
 * Carries one news analytics event. Callers fill a ReportEventBuilder, build() copies every
 * builder field into a new ReportEvent through the private constructor, and
 * AnalyticsReporter.reportEvent reads the fields directly; toString gives a one-line log form.
 */
package com.fentedex.news.analytics;

import android.support.annotation.NonNull;

public final class ReportEvent {

    /**
     * Package-private fields are visible to AnalyticsReporter but not to callers in other
     * packages, which see only the public fields.
     */
    String fromType;

    public String itemId;

    public String sourceType;

    public String action;

    public String referrer;

    public long readTime;
    private String title; // itemTitle
    String actionParam;
    String progress;
    String followTopics;

    /**
     * The builder has public fields as well as chaining setters; readTime, title, progress and
     * followTopics have no setter, so callers assign those fields directly before build().
     */
    public static final class ReportEventBuilder {
        public String fromType;
        public String itemId;
        public String sourceType;
        public String action;
        public String referrer;
        public String actionParam;
        public long readTime;
        public String title; // itemTitle
        public String progress;
        public String followTopics;

        public final ReportEventBuilder setFromType(String fromType) {
            this.fromType = fromType;
            return this;
        }

        public final ReportEventBuilder setItemId(String itemId) {
            this.itemId = itemId;
            return this;
        }

        public final ReportEventBuilder setSourceType(String sourceType) {
            this.sourceType = sourceType;
            return this;
        }

        public final ReportEventBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public final ReportEventBuilder setReferrer(String referrer) {
            this.referrer = referrer;
            return this;
        }

        public final ReportEventBuilder setActionParam(String paramString) {
            this.actionParam = paramString;
            return this;
        }

        /**
         * Each call creates a new event from the builder's current values, so one builder can
         * produce several events.
         */
        public final ReportEvent build() {
            return new ReportEvent(this);
        }
    }

    private ReportEvent(ReportEventBuilder builder) {
        this.fromType = builder.fromType;
        this.title = builder.title;
        this.itemId = builder.itemId;
        this.sourceType = builder.sourceType;
        this.action = builder.action;
        this.referrer = builder.referrer;
        this.progress = builder.progress;
        this.readTime = builder.readTime;
        this.actionParam = builder.actionParam;
        this.followTopics = builder.followTopics;
    }

    @NonNull
    @Override
    public final String toString() {
        // The first part right-aligns each value to a fixed width so consecutive log lines line
        // up, e.g. action "click" under %14s becomes nine spaces followed by click. The second
        // part repeats the values with labels, showing fromType as channelId and readTime as
        // intervalTime.
        return String.format("|ft:%20s |Id: %28s |type: %s |act: %14s |refer: %20s |time: %7s |actParam: %10s |",
                this.fromType, this.itemId, this.sourceType, this.action, this.referrer,
                this.readTime, this.actionParam
                ) + "                Report{" +
                ", title='" + title + '\'' +
                ", channelId='" + fromType + '\'' +
                ", itemId='" + itemId + '\'' +
                ", sourceType='" + sourceType + '\'' +
                ", action='" + action + '\'' +
                ", refer='" + referrer + '\'' +
                ", intervalTime='" + readTime + '\'' +
                ", actionParam='" + actionParam + '\'' +
                ", progress='" + progress + '\'' +
                ", followTopics='" + followTopics + '\'' +
                '}';
    }
}
