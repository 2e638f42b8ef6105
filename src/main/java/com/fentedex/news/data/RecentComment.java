package com.fentedex.news.data;

/**
 * The recent comments under a base comment.
 */
public class RecentComment extends CommentBaseData {

    public String baseCommentId;
    public Comment comments;
    public boolean isFirst;

    @Override
    public int getType() {
        // The same for every instance; isFirst does not change it.
        return 1;
    }
}
