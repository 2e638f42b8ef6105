/*
 * Handles the server reply to a like or unlike request on one comment. When the reply body's
 * result is 100, it moves the comment's like count by one, sets its like flag to "1" or "0", and
 * refreshes that row. It then copies the same values to the first other row, from index 2 on,
 * whose comment has the same commentId. Failures change nothing.
 */
package com.fentedex.news.detail;

import android.text.TextUtils;

import com.fentedex.news.data.CircleBaseResponse;
import com.fentedex.news.data.Comment;
import com.fentedex.news.detail.model.AdapterItem;
import com.fentedex.news.detail.model.CommentModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class CommentLikeCallback implements Callback<CircleBaseResponse> {
    final VideoDetailAdapter.CommentHolder holder;
    final Comment comment;
    final boolean cancelLike;
    final int position;

    CommentLikeCallback(VideoDetailAdapter.CommentHolder holder, Comment comment, boolean cancelLike, int position) {
        this.holder = holder;
        this.comment = comment;
        this.cancelLike = cancelLike;
        this.position = position;
    }

    @Override
    public void onResponse(Call<CircleBaseResponse> call, Response<CircleBaseResponse> response) {
        // Bails out before touching the adapter when the activity is finishing or the call was
        // canceled.
        if (holder.adapter.activity.isFinishing() || call.isCanceled()) return;
        if (response.isSuccessful() && response.body() != null && response.body().result == 100) {
            // Throws NumberFormatException if likeCount is not a decimal integer. Example: "7"
            // with cancelLike false becomes "8", and like becomes "1".
            int likeCountInt = Integer.valueOf(comment.likeCount);
            if (cancelLike) {
                likeCountInt -= 1;
            } else {
                likeCountInt += 1;
            }
            String newLikeCount = String.valueOf(likeCountInt);
            String newLike = cancelLike ? "0" : "1";
            comment.likeCount = newLikeCount;
            comment.like = newLike;
            holder.adapter.notifyItemChanged(position);

            // Rows before index 2 are never checked, and only the first matching row is updated
            // before returning.
            for (int i = 2; i < holder.adapter.items.size(); i++) {
                AdapterItem adapterItem = (AdapterItem) holder.adapter.items.get(i);
                if (i != position && adapterItem.item instanceof CommentModel) {
                    Comment targetComment = ((CommentModel) ((AdapterItem) holder.adapter.items.get(i)).item).comment;

                    if (targetComment != null && TextUtils.equals(targetComment.commentId, comment.commentId)) {
                        targetComment.likeCount = newLikeCount;
                        targetComment.like = newLike;
                        holder.adapter.notifyItemChanged(i);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(Call<CircleBaseResponse> call, Throwable t) {

    }
}
