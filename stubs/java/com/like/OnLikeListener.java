/* Stand-in for the LikeButton library's listener (com.like), which is not served: the members the app uses, written from its callers. */
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
