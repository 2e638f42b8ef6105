/*
 * Applies a like or unlike result to a comment row. On success it flips the comment's like flag,
 * moves its count by one, redraws the row and posts the changed comment as a CommentEvent on the
 * RxBus singleton. Each instance carries one request's holder, comment and prior state.
 */
package com.fentedex.news.vskit.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.fentedex.news.data.CircleBaseResponse;
import com.fentedex.news.data.Comment;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.vskit.event.CommentEvent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class CommentLikeCallback implements Callback<CircleBaseResponse> {
    final CommentListAdapter.CommentViewHolder holder;
    final Comment comment;
    /**
     * The state before the tap: true means this request was an unlike, so success lowers the
     * count.
     */
    final boolean liked;

    CommentLikeCallback(CommentListAdapter.CommentViewHolder holder, Comment comment, boolean liked) {
        this.holder = holder;
        this.comment = comment;
        this.liked = liked;
    }

    @Override
    public final void onResponse(@NonNull Call<CircleBaseResponse> call, @NonNull Response<CircleBaseResponse> response) {
        // Ignores the result once the activity is finishing or the call was cancelled.
        if (((Activity) holder.adapter.activity).isFinishing() ||
                call.isCanceled()) return;
        // Only an HTTP success whose body has result 100 changes anything; any other answer leaves
        // the comment untouched.
        if (response.isSuccessful() && response.body() != null && response.body().result == 100) {
            // likeCount is a string that must parse as an int. Example: "12" with liked true
            // becomes "11" and like "0"; with liked false it becomes "13" and like "1".
            int likeNum = Integer.valueOf(comment.likeCount);
            if (liked) {
                likeNum--;
            } else {
                likeNum++;
            }
            comment.likeCount = String.valueOf(likeNum);
            comment.like = liked ? "0" : "1";
            holder.adapter.notifyItemChanged(holder.getAdapterPosition());
            RxBus.SingletonHolder.getInstance().post(new CommentEvent(comment));
        }
    }

    /**
     * Failures are dropped, so the row keeps its old count and flag.
     */
    @Override
    public final void onFailure(@NonNull Call<CircleBaseResponse> call, @NonNull Throwable t) {
    }
}
