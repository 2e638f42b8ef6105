package com.fentedex.news.data;

import java.util.List;

/**
 * The topics an article is tagged with.
 */
public class TopicVOBean {

    public List<RelatedTopicsBean> topicList;

    public List<RelatedTopicsBean> getTopicList() {
        return topicList;
    }
}
