package com.fentedex.news.data;

/**
 * The state of a content item's topic, as the topic-info API gives it.
 */
public class TopicInfo {

    /**
     * The only field kept from the answer.
     */
    public int likeNum;
}
