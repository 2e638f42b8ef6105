package com.fentedex.news.data;

/**
 * An item of a feed list; its view type picks the holder that shows it.
 */
public abstract class BaseData {

    public abstract int getType();
}
