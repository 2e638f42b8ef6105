package com.fentedex.news.data;

/**
 * The count of unread messages.
 */
public class MessageCountResponse {

    public int result;
    public int msgCount;
}
