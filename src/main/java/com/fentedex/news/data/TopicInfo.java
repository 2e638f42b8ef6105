package com.fentedex.news.data;

/**
 * A topic with its description.
 */
public class TopicInfo {

    public String id;
    public String name;
    public String desc;
    public String logo;
}
