/*
 * When clicked, opens the replies dialog for one comment, passing the holder's adapter position as
 * read at click time, the adapter's postId, the comment's id and reply count, false and an empty
 * string.
 */
package com.fentedex.news.detail;

import android.view.View;

import com.fentedex.news.data.Comment;
import com.fentedex.news.fragment.RepliesFragment;

final class CommentReplyClickListener implements View.OnClickListener {
    final VideoDetailAdapter.CommentHolder holder;
    final Comment comment;

    CommentReplyClickListener(VideoDetailAdapter.CommentHolder holder, Comment comment) {
        this.holder = holder;
        this.comment = comment;
    }

    @Override
    public void onClick(View view) {
        RepliesFragment
                .newInstance(holder.getAdapterPosition(), holder.adapter.postId, comment.commentId, comment.replyCnt, false, "")
                .show(holder.adapter.activity.getSupportFragmentManager(), "TAG_VIDEO");
    }
}
