package com.fentedex.news.data;

/**
 * An ad of the splash or the feed.
 */
public class Ads {

    public String imgUrl;
    public String linkUrl;
    public long startTime;
    public long endTime;
}
