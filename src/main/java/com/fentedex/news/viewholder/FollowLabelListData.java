/*
 * Feed item that carries a list of follow labels and reports type 5 from getType.
 */
package com.fentedex.news.viewholder;

import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.FollowLabelData;

import java.util.List;

public final class FollowLabelListData extends BaseData {
    public List<FollowLabelData> followLabels;

    @Override
    public final int getType() {
        return 5;
    }
}
