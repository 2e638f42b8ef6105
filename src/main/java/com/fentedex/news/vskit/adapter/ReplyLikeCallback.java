/*
 * Completes a like or unlike request made from a reply row. Only a successful response with result
 * 100 is applied: the count moves by one, the like flag flips, the row is redrawn and a
 * CommentEvent with the comment is posted on the RxBus singleton.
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

final class ReplyLikeCallback implements Callback<CircleBaseResponse> {
    final CommentListAdapter.CommentViewHolder holder;
    final Comment comment;
    /**
     * True when the reply was already liked before the request, so success means unlike and a
     * lower count.
     */
    final boolean liked;

    ReplyLikeCallback(CommentListAdapter.CommentViewHolder holder, Comment comment, boolean liked) {
        this.holder = holder;
        this.comment = comment;
        this.liked = liked;
    }

    @Override
    public final void onResponse(@NonNull Call<CircleBaseResponse> call, @NonNull Response<CircleBaseResponse> response) {
        // Stops early when the screen is closing or the request was cancelled, so a late response
        // touches no views.
        if (((Activity) holder.adapter.activity).isFinishing() ||
                call.isCanceled()) return;
        if (response.isSuccessful() && response.body() != null && response.body().result == 100) {
            // Example: likeCount "0" and liked false gives "1" with like "1"; liked true on "1"
            // gives "0" with like "0". A count that isn't an int string throws here.
            int likeNum = Integer.valueOf(comment.likeCount);
            if (liked) {
                likeNum--;
            } else {
                likeNum++;
            }
            comment.likeCount = String.valueOf(likeNum);
            comment.like = liked ? "0" : "1";
            // The row's current adapter position is read after the request, so it follows any
            // inserts or removals made meanwhile.
            holder.adapter.notifyItemChanged(holder.getAdapterPosition());
            RxBus.SingletonHolder.getInstance().post(new CommentEvent(comment));
        }
    }

    /**
     * Errors are swallowed; nothing is rolled back because nothing was changed before the call.
     */
    @Override
    public final void onFailure(@NonNull Call<CircleBaseResponse> call, @NonNull Throwable t) {
    }
}
