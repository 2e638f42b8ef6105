/*
 * Holds one city of a region as the region list gives it; isSelected is the only field with a
 * setter, so a picker flips it in place while the other fields keep the values they were parsed
 * with.
 */
package com.fentedex.news.data;

/**
 * A city of a region.
 */
public class CityModel {

    public String displayName;
    public String name;
    public boolean isSelected;
    public boolean isDefault;
    public String followId;

    public String getDisplayName() {
        return displayName;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public String getFollowId() {
        return followId;
    }
}
