/*
 * Carries one comment on a post together with its nested replies, and shows itself as a feed row
 * through the getType and getId it overrides from BaseData.
 */
package com.fentedex.news.data;

import java.util.List;

/**
 * A comment on a post, with its replies.
 */
public class Comment extends BaseData {

    public String commentId;
    public long createTimestamp;
    public boolean isFirst;
    public boolean isHot;
    public String like;
    public String likeCount;
    public String postId;
    public List<Comment> replies;
    public int replyCnt;
    public String replyerAvatarUrl;
    public String replyerNickName;
    public String replyerUserId;
    public int role;
    public String text;
    public String toNickName;

    /** FeedAdapter's comment row. */
    @Override
    public int getType() {
        return -19;
    }

    /**
     * The comment's own id, not postId, identifies it as a row, so replies under one post still
     * have distinct ids.
     */
    @Override
    public String getId() {
        return commentId;
    }
}
