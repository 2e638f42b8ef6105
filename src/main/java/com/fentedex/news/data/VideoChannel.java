/*
 * Holds a video channel tab's channel key and the name shown for it.
 */
package com.fentedex.news.data;

/**
 * A video channel tab.
 */
public class VideoChannel {

    public String channel;
    public String displayName;

    public String getDisplayName() {
        return displayName;
    }

    public String getChannel() {
        return channel;
    }
}
