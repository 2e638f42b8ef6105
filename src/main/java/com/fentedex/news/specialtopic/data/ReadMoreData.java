package com.fentedex.news.specialtopic.data;

import com.fentedex.news.data.BaseData;

/**
 * "Read more" row under a group that has more articles (view type -17); it opens the sub-list.
 */
public class ReadMoreData extends BaseData {
    /**
     * The coverage id and the group together say which sub-list to open.
     */
    private final String specialTopicId;
    private final SpecialTopicGroup group;

    public ReadMoreData(String specialTopicId, SpecialTopicGroup group) {
        this.specialTopicId = specialTopicId;
        this.group = group;
    }

    public String getSpecialTopicId() {
        return specialTopicId;
    }

    public SpecialTopicGroup getGroup() {
        return group;
    }

    @Override
    public int getType() {
        return -17;
    }
}
