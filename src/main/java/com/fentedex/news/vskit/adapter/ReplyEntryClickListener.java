package com.fentedex.news.vskit.adapter;

import android.view.View;

import com.fentedex.news.data.Comment;
import com.fentedex.news.fragment.RepliesFragment;

/**
 * Opens the replies sheet from a row in ReplyAdapter.
 */
final class ReplyEntryClickListener implements View.OnClickListener {
    private final ReplyAdapter.ReplyViewHolder viewHolder;
    private final Comment comment;

    ReplyEntryClickListener(ReplyAdapter.ReplyViewHolder viewHolder, Comment comment) {
        this.viewHolder = viewHolder;
        this.comment = comment;
    }

    @Override
    public final void onClick(View v) {
        ReplyAdapter.ReplyViewHolder holder = viewHolder;
        Comment commentBean = comment;
        // A comment with role 1 opens nothing.
        if (commentBean.role == 1) return;
        String commentId= commentBean.commentId;
        int totalCount = commentBean.replyCnt;
        String commentPosition = "";
        RepliesFragment.newInstance
                (holder.getAdapterPosition(), holder.adapter.videoId,
                        commentId, totalCount, false, commentPosition)
                .show(holder.adapter.fragment.getChildFragmentManager(), holder.adapter.fragmentTag);
    }
}
