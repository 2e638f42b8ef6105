/*
 * Click listener tied to one comment; it forwards reply-panel taps to the holder's openReplies,
 * which opens the replies dialog without the keyboard.
 */
package com.fentedex.news.viewholder;

import android.view.View;

import com.fentedex.news.data.Comment;

final class ReplyClickListener implements View.OnClickListener {
    private final Comment comment;
    private final CommentViewHolder commentHolder;

    ReplyClickListener(CommentViewHolder holder, Comment comment) {
        this.commentHolder = holder;
        this.comment = comment;
    }

    @Override
    public final void onClick(View v) {
        commentHolder.openReplies(comment);
    }
}
