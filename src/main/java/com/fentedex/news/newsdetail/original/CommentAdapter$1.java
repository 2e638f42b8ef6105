/*
 * View holder for the comment adapter whose bind does nothing, so its row keeps the view it was
 * inflated with.
 */
package com.fentedex.news.newsdetail.original;

import android.view.View;

final class CommentAdapter$1 extends CommentAdapter.ViewHolder {
    final CommentAdapter adapter;

    @Override
    final void bind(int i) {
    }

    CommentAdapter$1(CommentAdapter commentAdapter, View itemView) {
        commentAdapter.super(itemView);
        this.adapter = commentAdapter;
    }
}
