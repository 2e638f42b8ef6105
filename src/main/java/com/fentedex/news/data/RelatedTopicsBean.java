package com.fentedex.news.data;

/**
 * A topic related to an article.
 */
public class RelatedTopicsBean {

    /**
     * Used by ListArticle.relatedTopics and TopicVOBean.topicList alike.
     */
    public String topicId;
    public String topicName;

    public String getTopicName() {
        return topicName;
    }

    public String getTopicId() {
        return topicId;
    }
}
