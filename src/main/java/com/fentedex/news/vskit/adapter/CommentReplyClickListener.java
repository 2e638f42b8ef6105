/*
 * Opens the replies sheet for one comment when its reply control is tapped. It passes the row's
 * current adapter position, the adapter's videoId, the comment id and reply count to
 * RepliesFragment. The sheet is shown in the adapter fragment's child fragment manager under the
 * adapter's fragmentTag.
 */
package com.fentedex.news.vskit.adapter;

import android.view.View;

import com.fentedex.news.data.Comment;
import com.fentedex.news.fragment.RepliesFragment;

final class CommentReplyClickListener implements View.OnClickListener {
    private final CommentListAdapter.CommentViewHolder viewHolder;
    private final Comment comment;

    CommentReplyClickListener(CommentListAdapter.CommentViewHolder viewHolder, Comment comment) {
        this.viewHolder = viewHolder;
        this.comment = comment;
    }

    @Override
    public final void onClick(View v) {
        CommentListAdapter.CommentViewHolder holder = viewHolder;
        Comment commentBean = comment;
        // Comments with role 1 open nothing.
        if (commentBean.role == 1) return;
        String commentId = commentBean.commentId;
        int totalCount = commentBean.replyCnt;
        // An empty position string is passed on every tap.
        String commentPosition = "";
        // Uses getAdapterPosition at tap time, so the index reflects any shifts in the list since
        // the row was bound.
        RepliesFragment.newInstance(holder.getAdapterPosition(),
                holder.adapter.videoId, commentId, totalCount, false, commentPosition)
                .show(holder.adapter.fragment.getChildFragmentManager(), holder.adapter.fragmentTag);
    }
}
