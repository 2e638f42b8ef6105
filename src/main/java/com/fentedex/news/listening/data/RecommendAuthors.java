/*
 * A row holding recommended followable labels; getType returns 3, which sets it apart from the
 * subscribed row (2) and the channel row (4).
 */
package com.fentedex.news.listening.data;

import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.FollowLabelData;

import java.util.List;

public class RecommendAuthors extends BaseData {

    public List<FollowLabelData> followLabelDataList;

    @Override
    public int getType() {
        return 3;
    }

}
