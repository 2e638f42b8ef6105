/*
 * Opens RepliesFragment for a comment from its reply entry. The fragment gets the row's live
 * adapter position, the adapter's videoId, the comment id and its replyCnt. It is shown as a child
 * of the adapter's fragment using fragmentTag.
 */
package com.fentedex.news.vskit.adapter;

import android.view.View;

import com.fentedex.news.data.Comment;
import com.fentedex.news.fragment.RepliesFragment;

final class ReplyEntryClickListener implements View.OnClickListener {
    private final CommentListAdapter.CommentViewHolder viewHolder;
    private final Comment comment;

    ReplyEntryClickListener(CommentListAdapter.CommentViewHolder viewHolder, Comment comment) {
        this.viewHolder = viewHolder;
        this.comment = comment;
    }

    @Override
    public final void onClick(View v) {
        CommentListAdapter.CommentViewHolder holder = viewHolder;
        Comment commentBean = comment;
        // Role 1 comments are skipped, so tapping them does nothing.
        if (commentBean.role == 1) return;
        String commentId= commentBean.commentId;
        int totalCount = commentBean.replyCnt;
        // The position string handed to the fragment is always empty here.
        String commentPosition = "";
        // The fifth argument is always false from this listener.
        RepliesFragment.newInstance
                (holder.getAdapterPosition(), holder.adapter.videoId,
                        commentId, totalCount, false, commentPosition)
                .show(holder.adapter.fragment.getChildFragmentManager(), holder.adapter.fragmentTag);
    }
}
