/*
 * Applies a like change made elsewhere to the detail list by copying the like state and count onto
 * comments with the same id and refreshing their rows.
 */
package com.fentedex.news.newsdetail;

import android.text.TextUtils;

import com.fentedex.news.base2.CommentHolder;
import com.fentedex.news.data.Comment;

final class LikeUpdateConsumer
    implements io.reactivex.functions.Consumer
{

    private final NewsDetailActivity activity;

    /**
     * Walks the items from index 0 and skips entries whose data is not a Comment; the event's
     * comment must be non-null.
     */
    public final void accept(Object obj)
    {
        NewsDetailActivity newsdetailactivity = activity;
        CommentHolder holder = (CommentHolder)obj;
        int updated = 0;
        for (int j = 0; j < newsdetailactivity.items.size(); j++)
        {
            if (((ItemWrapper)newsdetailactivity.items.get(j)).data instanceof Comment)
            {
                Comment comment = (Comment)((ItemWrapper)newsdetailactivity.items.get(j)).data;
                if (comment != null && TextUtils.equals(holder.comment.commentId, comment.commentId))
                {
                    comment.like = holder.comment.like;
                    comment.likeCount = holder.comment.likeCount;
                    // Each match refreshes its own row. The scan ends right after the second
                    // match, so with only one match it runs to the end of the list.
                    newsdetailactivity.adapter.notifyItemChanged(j);
                    // a comment appears at most twice in the list
                    if (++updated > 1)
                    {
                        return;
                    }
                }
            }
        }
    }

    LikeUpdateConsumer(NewsDetailActivity newsdetailactivity)
    {
        activity = newsdetailactivity;
    }
}
