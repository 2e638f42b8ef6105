package com.fentedex.news.data;

/**
 * A hobby the user may pick.
 */
public class InterestEntity {

    public String id;
    /**
     * Picker state kept on the item; there is no setter, so it is written directly.
     */
    public boolean isSelected;
    public String name;
}
