package com.fentedex.news.specialtopic.data;

import java.util.List;

/**
 * The groups of a special coverage and the id of the topic its comments hang on.
 */
public class SpecialTopicGroupData {
    /**
     * Comments are loaded against this id, not the coverage id.
     */
    public String topicId;
    public List<SpecialTopicGroup> subtitles;
}
