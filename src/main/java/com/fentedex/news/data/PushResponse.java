package com.fentedex.news.data;

/**
 * Which pushes are on for the user: 0 none, 1 all, 2 likes only, 4 replies only.
 */
public class PushResponse {

    public int result;
    /**
     * One of the codes listed in the class comment.
     */
    public int isPush;

    /**
     * The circle API answers result 100 on success.
     */
    public boolean isSuccessful() {
        return result == 100;
    }
}
