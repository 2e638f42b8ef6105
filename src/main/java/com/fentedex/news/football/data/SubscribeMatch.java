package com.fentedex.news.football.data;

import java.util.List;

/**
 * One page of the matches the user subscribed to, with the total count of subscriptions.
 */
public class SubscribeMatch {

    /**
     * The total across all pages, not matches.size() of this page.
     */
    private int count;
    private List<Match> matches;

    public int getCount() {
        return count;
    }

    public List<Match> getMatches() {
        return matches;
    }
}
