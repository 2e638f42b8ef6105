package com.fentedex.news.data;

import java.util.List;

/**
 * A match post.
 */
public class Post {

    public int commentCount;
    public List<Comment> comments;
}
