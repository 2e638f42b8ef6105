package com.fentedex.news.data;

/**
 * A notification message with its data.
 */
public class NotificationBean<T> {

    public T data;
    /**
     * Tells callers which kind of data the generic field holds.
     */
    public int type;
}
