package com.fentedex.news.data;

/**
 * A notification message.
 */
public class NotifyMsg {

    public String title;
    public String content;
    public String url;
}
