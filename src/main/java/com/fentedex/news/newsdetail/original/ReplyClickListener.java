/*
 * Click handler for a comment row's reply action. It opens the replies dialog for that comment
 * with its current position, post id, comment id and reply count. The dialog is shown in the
 * adapter fragment's child fragment manager under the adapter's tag.
 */
package com.fentedex.news.newsdetail.original;

import android.view.View;

import com.fentedex.news.data.Comment;
import com.fentedex.news.fragment.RepliesFragment;

final class ReplyClickListener implements View.OnClickListener {
    private final CommentAdapter.CommentViewHolder holder;

    private final Comment comment;

    @Override
    public final void onClick(final View view) {

        // A comment whose role is 1 opens nothing.
        if (comment.role != 1) {
            String commentId = comment.commentId;
            int replies = comment.replyCnt;
            RepliesFragment.newInstance(holder.getAdapterPosition(), this.holder.adapter.postId, commentId, replies, false, "").show(holder.adapter.fragment.getChildFragmentManager(), this.holder.adapter.tag);
        }
    }

    ReplyClickListener(CommentAdapter.CommentViewHolder holder, Comment comment) {

        this.holder = holder;
        this.comment = comment;
    }
}
