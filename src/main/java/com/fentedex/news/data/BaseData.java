package com.fentedex.news.data;

import com.fentedex.news.adapter.Typed;

/**
 * An item of a feed list; its view type picks the holder that shows it.
 */
public abstract class BaseData implements Typed {

    /**
     * Also used as the row's view type, so each kind of item needs its own value, e.g. -15 for the
     * area-change hint.
     */
    @Override
    public abstract int getType();

    /**
     * The id of an item that has one, else "": the list's diff compares ids without a null check,
     * so two items of one type without ids are the same item.
     */
    public String getId() {
        return "";
    }
}
