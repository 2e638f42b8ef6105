/*
 * Carries the follow labels for one feed row whose type code is the fixed value -5001.
 */
package com.fentedex.news.viewholder;

import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.FollowLabelData;

import java.util.List;

public final class FollowLabelsBannerData extends BaseData {

    public List<FollowLabelData> labels;

    @Override
    public final int getType() {
        return -5001;
    }

}
