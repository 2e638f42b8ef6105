/*
 * Same like-toggle flow as the other comment callbacks. On a result of 100 it flips the like flag,
 * moves the count by one and redraws the row. It then posts a CommentHolder pairing the adapter's
 * position field with the comment on the RxBus singleton, rather than a CommentEvent.
 */
package com.fentedex.news.vskit.adapter;

import com.fentedex.news.base2.CommentHolder;
import com.fentedex.news.data.CircleBaseResponse;
import com.fentedex.news.data.Comment;
import com.fentedex.news.util2.RxBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class NewsCommentLikeCallback implements Callback<CircleBaseResponse> {
    final CommentListAdapter.CommentViewHolder holder;
    final Comment comment;
    final boolean liked;

    NewsCommentLikeCallback(CommentListAdapter.CommentViewHolder holder, Comment comment, boolean liked) {
        this.holder = holder;
        this.comment = comment;
        this.liked = liked;
    }

    @Override
    public final void onResponse(Call<CircleBaseResponse> call, Response<CircleBaseResponse> response) {
        // activity is used here without a cast. A finishing activity or a cancelled call ends the
        // callback before any state changes.
        if (holder.adapter.activity.isFinishing() ||
                call.isCanceled()) return;
        if (response.isSuccessful() && response.body() != null && response.body().result == 100) {
            // Example: likeCount "5" with liked true becomes "4" and like "0"; with liked false it
            // becomes "6" and like "1". A non-numeric count makes Integer.valueOf throw.
            int likeNum = Integer.valueOf(comment.likeCount);
            if (liked) {
                likeNum--;
            } else {
                likeNum++;
            }
            comment.likeCount = String.valueOf(likeNum);
            comment.like = liked ? "0" : "1";
            holder.adapter.notifyItemChanged(holder.getAdapterPosition());
            // The position sent is the adapter's own position field, not the row's position.
            RxBus.SingletonHolder.getInstance().post(new CommentHolder(holder.adapter.position, comment));
        }
    }

    /**
     * Failures are ignored; the comment is left as before.
     */
    @Override
    public final void onFailure(Call<CircleBaseResponse> call, Throwable t) {
    }
}
