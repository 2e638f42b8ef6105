package com.fentedex.news.data;

/**
 * Whether pushes are on for the user.
 */
public class PushResponse {

    public int result;
    public int isPush;

    /**
     * The circle API answers result 100 on success.
     */
    public boolean isSuccessful() {
        return result == 100;
    }
}
