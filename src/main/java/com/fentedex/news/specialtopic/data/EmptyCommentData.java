package com.fentedex.news.specialtopic.data;

import com.fentedex.news.data.BaseData;

/**
 * Placeholder row when a topic has no comments yet (view type -20); its id is the topic's, which a
 * new comment is posted to.
 */
public class EmptyCommentData extends BaseData {
    private final String topicId;

    public EmptyCommentData(String topicId) {
        this.topicId = topicId;
    }

    /**
     * Returning the topic id lets a comment posted from this placeholder target the topic itself.
     */
    @Override
    public String getId() {
        return topicId;
    }

    @Override
    public int getType() {
        return -20;
    }
}
