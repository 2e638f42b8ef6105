/*
 * Data item holding a list of listening channels, reported under type code -16.
 */
package com.fentedex.news.listening;

import com.fentedex.news.data.BaseData;

import java.util.List;

public final class ChannelListData extends BaseData {

    public List<ListeningChannel> channels;

    @Override
    public int getType() {
        return -16;
    }
}
