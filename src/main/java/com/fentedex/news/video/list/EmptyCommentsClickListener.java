/*
 * Click listener for the empty-comments view that opens its holder's comment dialog with the input
 * box shown.
 */
package com.fentedex.news.video.list;

import android.view.View;

final class EmptyCommentsClickListener implements View.OnClickListener {
    final CommentsViewHolder holder;

    @Override
    public final void onClick(View view) {
        CommentsViewHolder.openCommentDialog(holder, true);
    }

    EmptyCommentsClickListener(CommentsViewHolder holder) {
        this.holder = holder;
    }
}
