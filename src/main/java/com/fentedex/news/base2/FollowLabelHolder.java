/*
 * Holder for a FollowLabelData plus a selected flag. The one-argument constructor leaves selected
 * at Java's default of false, and the two-argument one sets both fields.
 */
package com.fentedex.news.base2;

import com.fentedex.news.data.FollowLabelData;

public class FollowLabelHolder extends BaseHolder {
    public FollowLabelData followLabel;
    public boolean selected;

    public FollowLabelHolder(FollowLabelData followLabel) {
        this.followLabel = followLabel;
    }

    public FollowLabelHolder(boolean selected, FollowLabelData followLabel) {
        this.followLabel = followLabel;
        this.selected = selected;
    }
}
