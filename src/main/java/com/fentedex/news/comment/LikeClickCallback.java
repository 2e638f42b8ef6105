/*
 * Applies the server's answer to a like toggle on one comment in the replies list. The local state
 * changes only when the request succeeds, the body has result code 100, and the activity is
 * neither finishing nor has it cancelled the call. It then flips the comment's like flag and count
 * and redraws only the row at the position captured when the request was made.
 */
package com.fentedex.news.comment;

import com.fentedex.news.data.CircleBaseResponse;
import com.fentedex.news.data.Comment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 评论点赞回调接口
 */
final class LikeClickCallback implements Callback<CircleBaseResponse> {
    final ReplyAdapter.LikeClickHandler handler;
    final Comment comment;
    final boolean liked;
    final int position;

    LikeClickCallback(ReplyAdapter.LikeClickHandler handler, Comment comment, boolean liked, int position) {
        this.handler = handler;
        this.comment = comment;
        this.liked = liked;
        this.position = position;
    }

    @Override
    public final void onResponse(Call<CircleBaseResponse> call, Response<CircleBaseResponse> response) {
        // Return without touching views once the screen is closing or the call was cancelled.
        if (handler.adapter.activity.isFinishing() || call.isCanceled()) {
            return;
        }
        if (response.isSuccessful() && response.body() != null && response.body().result == 100) {
            int likeNum = Integer.valueOf(comment.likeCount);

            // `liked` is the state before the tap. With count "5", liked gives "4" and like "0",
            // while not liked gives "6" and like "1".
            likeNum = liked ? likeNum - 1 : likeNum + 1;
            String likeCount = String.valueOf(likeNum);
            String isLike = liked ? "0" : "1";
            //更新本地该评论的喜欢状态
            comment.likeCount = likeCount;
            comment.like = isLike;
            handler.adapter.notifyItemChanged(position);
        }
    }

    @Override
    public final void onFailure(Call<CircleBaseResponse> call, Throwable t) {

    }
}
