package com.fentedex.news.football.data;

/**
 * Answer to a subscribe or unsubscribe request: whether the match is subscribed now.
 */
public class SubscribeResult {

    /**
     * True means the match is subscribed now, whichever request was sent.
     */
    private boolean subscribe;

    public boolean isSubscribe() {
        return subscribe;
    }
}
