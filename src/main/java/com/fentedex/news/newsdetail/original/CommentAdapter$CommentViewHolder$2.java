/*
 * Handles the reply to a like or unlike request for one comment row. On result 100 it flips the
 * comment's like flag and moves its count by one, then redraws that row. It copies the same values
 * into the first other row with the same commentId. Last, it posts a CommentHolder on RxBus so the
 * fragment's own list follows. Failures and replies other than 100 change nothing.
 */
package com.fentedex.news.newsdetail.original;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.fentedex.news.base2.CommentHolder;
import com.fentedex.news.data.CircleBaseResponse;
import com.fentedex.news.data.Comment;
import com.fentedex.news.util2.RxBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class CommentAdapter$CommentViewHolder$2 implements Callback<CircleBaseResponse> {
    final CommentAdapter.CommentViewHolder holder;

    final Comment comment;

    /**
     * The like state at the time the request was sent; it sets which way the count moves.
     */
    final boolean wasLiked;


    @Override
    public final void onResponse(@NonNull Call<CircleBaseResponse> call, @NonNull Response<CircleBaseResponse> response) {
        // Nothing is touched once the activity is gone or finishing, or the call was cancelled.
        if (holder.adapter.activity == null || holder.adapter.activity.isFinishing() || call.isCanceled()) {
            return;
        }
        if (response.isSuccessful()) {
            CircleBaseResponse body = response.body();
            if ((body != null) && (body.result == 100)) {
                // likeCount is kept as a string. Example: wasLiked true with "5" gives "4" and
                // like "0"; wasLiked false with "5" gives "6" and like "1".
                int count = Integer.valueOf(comment.likeCount);
                int likeCount = this.wasLiked ? (count - 1) : (count + 1);
                String totalLikes = String.valueOf(likeCount);
                String likeStatus = this.wasLiked ? "0" : "1";
                comment.likeCount = totalLikes;
                comment.like = likeStatus;
                holder.adapter.notifyItemChanged(holder.getAdapterPosition());

                // A comment can show in both the hot and the all section, so only the first other
                // row with that id is updated, and the loop then stops.
                for (int index = 0; index < holder.adapter.items.size(); index++) {
                    if (holder.adapter.items.get(index).data instanceof Comment) {
                        Comment otherComment = (Comment) holder.adapter.items.get(index).data;

                        if ((otherComment != null) && (TextUtils.equals(otherComment.commentId, comment.commentId)) && (index != holder.getAdapterPosition())) {
                            otherComment.likeCount = totalLikes;
                            otherComment.like = likeStatus;
                            holder.adapter.notifyItemChanged(index);
                            break;
                        }
                    }
                }

                RxBus.SingletonHolder.getInstance().post(new CommentHolder(holder.getAdapterPosition(), comment));
            }
        }
    }

    @Override
    public final void onFailure(@NonNull Call<CircleBaseResponse> call, @NonNull Throwable t) {
    }

    CommentAdapter$CommentViewHolder$2(CommentAdapter.CommentViewHolder holder, Comment comment, boolean wasLiked) {
        this.holder = holder;
        this.comment = comment;
        this.wasLiked = wasLiked;
    }

}
