/*
 * One related video row: its title and cover are shown, and its id is opened when tapped.
 */
package com.fentedex.news.detail.model;

/**
 * A related video row.
 */
public class VideoTopicItem {
    public String id;
    public String topicId;
    public String title;
    public String coverUrl;
    public String publisherName;
    public String duration;
}
