/*
 * Holds one podcast author's id, logo, name and view count as read-only values behind getters.
 */
package com.fentedex.news.data;

/**
 * A podcast author.
 */
public class PodcastData {

    public String id;
    public String logo;
    public String name;
    public int viewNum;

    public String getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public int getViewNum() {
        return viewNum;
    }
}
