/*
 * Holder pairing a Comment with an int position, both set by the constructor and publicly mutable.
 */
package com.fentedex.news.base2;

import com.fentedex.news.data.Comment;

public class CommentHolder extends BaseHolder {
    public int position;
    public Comment comment;

    public CommentHolder(int position, Comment comment) {
        this.position = position;
        this.comment = comment;
    }
}
