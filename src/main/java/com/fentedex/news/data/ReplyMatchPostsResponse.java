package com.fentedex.news.data;

/**
 * The answer to a reply on a match post.
 */
public class ReplyMatchPostsResponse {

    /**
     * Has no isSuccessful; the other circle answers treat 100 as success.
     */
    public int result;
    public String resultDesc;
}
