/*
 * Holds a match post's counts, kept as text, together with its comments.
 */
package com.fentedex.news.data;

import java.util.List;

/**
 * A match post.
 */
public class Post {

    public String commentCount;
    public String like;
    public String likeCount;
    public List<Comment> comments;
}
