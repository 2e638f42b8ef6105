package com.fentedex.news.specialtopic.data;

import com.fentedex.news.data.BaseData;

/**
 * Section header row of a special coverage feed (view type -18).
 */
public class SubtitleData extends BaseData {
    private final String subtitleName;

    public SubtitleData(String subtitleName) {
        this.subtitleName = subtitleName;
    }

    public String getSubtitleName() {
        return subtitleName;
    }

    @Override
    public int getType() {
        // Negative view type, kept apart from -17 and -20 used by the other rows here.
        return -18;
    }
}
