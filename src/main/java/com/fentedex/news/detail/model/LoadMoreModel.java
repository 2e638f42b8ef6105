package com.fentedex.news.detail.model;

/**
 * The load-more row of the comments: pages on after lastCommentId while hasMore.
 */
public class LoadMoreModel {
    public boolean hasMore;
    public String lastCommentId;

    /**
     * The adapter always shows this row as loading more comments, whatever hasMore holds.
     */
    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
