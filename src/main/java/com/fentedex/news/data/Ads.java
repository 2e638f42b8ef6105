package com.fentedex.news.data;

import android.text.TextUtils;

/**
 * An ad of the splash or the feed.
 */
public class Ads {

    public String imgUrl;
    public String linkUrl;
    public long startTime;
    public long endTime;

    /**
     * An ad with a picture, inside its time window where it has one.
     */
    public boolean isAvailable() {
        long now = System.currentTimeMillis();
        // A time of 0 leaves that end of the window open; both ends count as inside, in epoch
        // milliseconds.
        return !TextUtils.isEmpty(imgUrl) && (startTime == 0 || now >= startTime) && (endTime == 0 || now <= endTime);
    }
}
