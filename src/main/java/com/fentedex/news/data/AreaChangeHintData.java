package com.fentedex.news.data;

/**
 * The hint row that the feed's area changed.
 */
public class AreaChangeHintData extends BaseData {

    public String text;

    /**
     * No id is given, so the list's diff takes any two of these rows to be the same item.
     */
    @Override
    public int getType() {
        // the feed's area-change row (FeedAdapter -15)
        return -15;
    }
}
