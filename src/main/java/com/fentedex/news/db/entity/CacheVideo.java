package com.fentedex.news.db.entity;

/**
 * A video of a channel kept from its last load.
 */
public class CacheVideo {
    public String channelId;
    public String videoId;
    /**
     * json holds the video itself as one string; channelId and videoId identify it.
     */
    public String json;
}
