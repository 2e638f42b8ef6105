package com.fentedex.news.detail.model;

import com.fentedex.news.data.Comment;

/**
 * A comment row; first marks the first row of its section, which shows the section's title.
 */
public class CommentModel {
    /**
     * Must not be null: CommentHolder.bind reads its fields directly.
     */
    public Comment comment;
    public boolean first;

    public Comment getComment() {
        return comment;
    }
}
