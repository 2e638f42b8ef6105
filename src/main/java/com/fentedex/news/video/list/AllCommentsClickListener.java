/*
 * Click listener for the view-all button that opens its holder's comment dialog with the input box
 * hidden.
 */
package com.fentedex.news.video.list;

import android.view.View;

final class AllCommentsClickListener implements View.OnClickListener {
    final CommentsViewHolder holder;

    @Override
    public final void onClick(View view) {
        CommentsViewHolder.openCommentDialog(holder, false);
    }

    AllCommentsClickListener(CommentsViewHolder holder) {
        this.holder = holder;
    }
}
