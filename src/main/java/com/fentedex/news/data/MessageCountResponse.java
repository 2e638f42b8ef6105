package com.fentedex.news.data;

/**
 * The count of unread messages.
 */
public class MessageCountResponse {

    public int result;
    /**
     * Meaningful only when isSuccessful holds.
     */
    public int msgCount;

    /**
     * The circle API answers result 100 on success.
     */
    public boolean isSuccessful() {
        return result == 100;
    }
}
