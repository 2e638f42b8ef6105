/*
 * Bus event carrying a Comment whose like state CommentsFragment copies onto matching listed
 * comments.
 */
package com.fentedex.news.vskit.event;

import com.fentedex.news.base2.BaseHolder;
import com.fentedex.news.data.Comment;

public class CommentEvent extends BaseHolder {

    public Comment comment;

    public CommentEvent(Comment comment) {
        this.comment = comment;
    }
}
