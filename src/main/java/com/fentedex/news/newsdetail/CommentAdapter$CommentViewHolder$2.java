/*
 * Handles the server reply to a like or unlike on a comment. On a success result it flips the
 * comment's like state, moves its count by one and refreshes its row, then mirrors the change onto
 * one other list entry with the same comment id.
 */
package com.fentedex.news.newsdetail;

import android.text.TextUtils;

import com.fentedex.news.data.CircleBaseResponse;
import com.fentedex.news.data.Comment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class CommentAdapter$CommentViewHolder$2
    implements Callback<CircleBaseResponse>
{
    final CommentAdapter.CommentViewHolder holder;
    final Comment comment;
    final boolean wasLiked;

    /**
     * Failures are ignored, so the comment keeps its old like state.
     */
    public final void onFailure(Call<CircleBaseResponse> call, Throwable throwable)
    {
    }

    public final void onResponse(Call<CircleBaseResponse> call, Response<CircleBaseResponse> response)
    {
        boolean isFinishing = holder.adapter.activity.isFinishing();
        // Skips the update once the activity is finishing or the call was cancelled, so no rows
        // change after teardown.
        if (isFinishing || call.isCanceled())
            return;
        if (response.isSuccessful())
        {
            // Only a body whose result is 100 counts as success; any other body leaves the comment
            // unchanged.
            if (response.body() == null || response.body().result != 100)
                return;
            // likeCount must be a decimal integer string, otherwise Integer.valueOf throws.
            // Example: "7" with wasLiked false becomes "8" with like "1"; with wasLiked true it
            // becomes "6" with like "0".
            int likeCount = Integer.valueOf(comment.likeCount).intValue();
            String newLikeCount;
            String newLikeState;
            if (wasLiked)
                likeCount--;
            else
                likeCount++;
            newLikeCount = String.valueOf(likeCount);
            newLikeState = "0";
            if (!wasLiked)
                newLikeState = "1";
            comment.likeCount = newLikeCount;
            comment.like = newLikeState;
            holder.adapter.notifyItemChanged(holder.getAdapterPosition());
            // Scanning starts at index 2 and skips this holder's own row; it returns at the first
            // other Comment with the same id, so at most one duplicate is updated.
            for (int i = 2; i < holder.adapter.items.size(); i++)
            {
                if (i == holder.getAdapterPosition() || !(((ItemWrapper)holder.adapter.items.get(i)).data instanceof Comment))
                    continue;
                Comment otherComment = (Comment)((ItemWrapper)holder.adapter.items.get(i)).data;
                if (otherComment == null || !TextUtils.equals(otherComment.commentId, comment.commentId))
                    continue;
                otherComment.likeCount = newLikeCount;
                otherComment.like = newLikeState;
                holder.adapter.notifyItemChanged(i);
                return;
            }

        }
    }

    CommentAdapter$CommentViewHolder$2(CommentAdapter.CommentViewHolder holder, Comment comment, boolean wasLiked)
    {
        this.holder = holder;
        this.comment = comment;
        this.wasLiked = wasLiked;
    }
}
