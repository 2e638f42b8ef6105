package com.fentedex.news.detail.model;

import com.fentedex.news.data.ListVideo;

/**
 * The share and like row: the video and its like state and count.
 */
public class ShareModel {
    public ListVideo video;
    public boolean liked;
    public long likeNum;

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getLikeCount() {
        // Counts above Integer.MAX_VALUE keep only their low 32 bits.
        return (int) likeNum;
    }

    /**
     * Widened to long with no loss.
     */
    public void setLikeCount(int likeNum) {
        this.likeNum = likeNum;
    }
}
