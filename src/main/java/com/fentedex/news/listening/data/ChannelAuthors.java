/*
 * A channel's id, name and followable labels, held as one home-list row; getType returns 4, which
 * sets it apart from the other BaseData rows.
 */
package com.fentedex.news.listening.data;

import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.FollowLabelData;

import java.util.List;

public class ChannelAuthors extends BaseData {

    public String channelId;
    public String channelName;
    public List<FollowLabelData> follows;

    @Override
    public int getType() {
        return 4;
    }
}
