package com.fentedex.news.detail.model;

/**
 * The video's title, publisher and post time; followId is the publisher's follow label id.
 */
public class VideoInfoModel {
    public String title;
    public String name;
    public String logo;
    public String authorId;
    /**
     * When null, it is replaced by authorId as the row is bound.
     */
    public String followId;
    public boolean isVip;
    /**
     * Milliseconds; 0 or less shows no time.
     */
    public long postTime;
}
