/*
 * Generic holder that pairs one data item with an int type code defaulting to 0.
 */
package com.fentedex.news.football.data;

public class TimelineBean<T> {
    public int type = 0;
    public T data;
}
