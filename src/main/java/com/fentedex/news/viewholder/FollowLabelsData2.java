/*
 * Wraps a list of follow labels as a single feed item of type -5000. Equality and the hash depend
 * only on that list, so two wrappers with equal lists, or both with null, are equal.
 */
package com.fentedex.news.viewholder;

import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.FollowLabelData;

import java.util.List;

public final class FollowLabelsData2 extends BaseData {

    public List<FollowLabelData> followLabels;

    @Override
    public final boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FollowLabelsData2 followLabels2 = (FollowLabelsData2) o;

        return followLabels != null ? followLabels.equals(followLabels2.followLabels) : followLabels2.followLabels == null;
    }

    @Override
    public final int hashCode() {
        return followLabels != null ? followLabels.hashCode() : 0;
    }

    @Override
    public final int getType() {
        return -5000;
    }
}
