/*
 * Holds an article's tagged topics plus one highlighted comment with its author's name and logo.
 * HistoryConverters turns the whole object into one JSON column and back.
 */
package com.fentedex.news.data;

import java.util.List;

/**
 * The topics an article is tagged with.
 */
public class TopicVOBean {

    public List<RelatedTopicsBean> topicList;
    public String comment;
    public String commentUserName;
    public String commentUserLogo;

    public String getComment() {
        return comment;
    }

    public String getCommentUserName() {
        return commentUserName;
    }

    public String getCommentUserLogo() {
        return commentUserLogo;
    }

    public List<RelatedTopicsBean> getTopicList() {
        return topicList;
    }
}
