package com.fentedex.news.video.data;

import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.Comment;

import java.util.List;

/**
 * The comments row under a video in the related list: the first comments of the video's topic,
 * its comment count, and whether they are still loading. Type -21 picks CommentsViewHolder.
 */
public final class CommentsGroupData extends BaseData {
    private String articleId;
    private String topicId;
    private int commentNum;
    private boolean loading;
    private List<Comment> commentsList;

    @Override
    public int getType() {
        return -21;
    }

    @Override
    public String getId() {
        return articleId;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public List<Comment> getCommentsList() {
        return commentsList;
    }

    public void setCommentsList(List<Comment> commentsList) {
        this.commentsList = commentsList;
    }
}
