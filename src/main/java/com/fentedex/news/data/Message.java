package com.fentedex.news.data;

/**
 * A message of the user's message list.
 */
public class Message {

    public String id;
    public int type;
    public String title;
    public String content;
    public String imgUrl;
    /**
     * Stored as the raw long the API sends.
     */
    public long time;
    public String url;
}
