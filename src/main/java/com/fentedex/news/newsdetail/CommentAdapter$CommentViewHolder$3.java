/*
 * On click, opens the replies sheet for one comment, passing the holder's adapter position, the
 * article id, the comment id and its reply count.
 */
package com.fentedex.news.newsdetail;

import android.view.View;

import com.fentedex.news.data.Comment;
import com.fentedex.news.fragment.RepliesFragment;

final class CommentAdapter$CommentViewHolder$3
    implements android.view.View.OnClickListener
{

    final CommentAdapter.CommentViewHolder holder;
    final Comment comment;

    public final void onClick(View view)
    {
        // getAdapterPosition is read at click time, so it reflects moves since binding; the
        // fragment is shown under the tag "TAG_ARTICLE".
        RepliesFragment.newInstance(holder.getAdapterPosition(), holder.adapter.articleId, comment.commentId, comment.replyCnt, false, "").show(holder.adapter.activity.getSupportFragmentManager(), "TAG_ARTICLE");
    }

    CommentAdapter$CommentViewHolder$3(CommentAdapter.CommentViewHolder holder, Comment comment)
    {
        this.holder = holder;
        this.comment = comment;
    }
}
