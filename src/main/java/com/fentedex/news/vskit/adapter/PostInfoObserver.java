/*
 * Receives the post details that bindVideos requests for a topic and applies the server's like
 * flag to the like button. Before changing anything it checks that the button's tag still holds
 * the same topic id, so a reply that arrives after the holder was rebound to another video is
 * dropped.
 */
package com.fentedex.news.vskit.adapter;

import android.text.TextUtils;

import com.fentedex.news.data.MatchPostInfoResponse;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

final class PostInfoObserver implements Observer<MatchPostInfoResponse> {

    final VskitVideoHolder holder;
    final String topicId;

    PostInfoObserver(VskitVideoHolder holder, String topicId) {
        this.holder = holder;
        this.topicId = topicId;
    }

    @Override
    public final void onSubscribe(Disposable d) {
    }

    @Override
    public final void onNext(MatchPostInfoResponse result) {
        // Only a reply with result code 100 and a non-null post is used.
        if (result != null && result.result == 100 && result.post != null) {
            String currentTopicId = (String) holder.likeButton.getTag();
            if (TextUtils.equals(topicId, currentTopicId)) {
                long commentCount = 0;
                if (!TextUtils.isEmpty(result.post.commentCount) && TextUtils.isDigitsOnly(result.post.commentCount)) {
                    // An empty or non-numeric value falls back to 0.
                    commentCount = Integer.parseInt(result.post.commentCount);
                }

                // Only the exact string "1" marks the post liked; null or any other value leaves
                // the button unliked.
                boolean liked = TextUtils.equals("1", result.post.like);
                holder.likeButton.setLiked(liked);

                long likedCount = 0;
                if (!TextUtils.isEmpty(result.post.likeCount) && TextUtils.isDigitsOnly(result.post.likeCount)) {
                    likedCount = Integer.valueOf(result.post.likeCount);
                }
            }
        }
    }

    /**
     * Errors are ignored, so the button keeps the unliked state that bindVideos set.
     */
    @Override
    public final void onError(Throwable e) {
    }

    @Override
    public final void onComplete() {
    }
}
