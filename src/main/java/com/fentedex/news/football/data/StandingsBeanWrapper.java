/*
 * Generic holder that pairs one data item with an int type, default 0, and two group label
 * strings.
 */
package com.fentedex.news.football.data;

public class StandingsBeanWrapper<T> {
    public int type = 0;
    public String group;
    public String subGropup;

    public T data;
}
