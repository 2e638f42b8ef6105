package com.fentedex.news.data;

import java.util.List;

/**
 * One page of messages.
 */
public class MessageResponse {

    public int result;
    /**
     * Null if the answer carries no messages field, so check before iterating.
     */
    public List<Message> messages;

    /**
     * The circle API answers result 100 on success.
     */
    public boolean isSuccessful() {
        return result == 100;
    }
}
