/* Stand-in for LikeButton's listener (com.like), which no registry serves: the members the app uses. */
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
