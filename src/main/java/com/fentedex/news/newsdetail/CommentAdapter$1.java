/*
 * An adapter item holder whose bind does nothing, so its view shows only what its layout provides.
 */
package com.fentedex.news.newsdetail;

import android.view.View;

final class CommentAdapter$1 extends com.fentedex.news.newsdetail.CommentAdapter.ItemViewHolder
{

    final CommentAdapter adapter;

    /**
     * Left empty: position i is ignored and no data is bound.
     */
    @Override
    final void bind(int i)
    {
    }

    CommentAdapter$1(CommentAdapter commentAdapter, View view)
    {
        commentAdapter.super(view);
        adapter = commentAdapter;
    }
}
