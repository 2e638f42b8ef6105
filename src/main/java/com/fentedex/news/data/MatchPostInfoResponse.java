package com.fentedex.news.data;

/**
 * The post of a match with its comments and statistics.
 */
public class MatchPostInfoResponse {

    /**
     * A single comment, not a list.
     */
    public Comment comment;
    public String currentUserId;
    public MatchStatistics matchStatistics;
    public Post post;
    public int result;
    public String selectType;

    /**
     * The circle API answers result 100 on success.
     */
    public boolean isSuccessful() {
        return result == 100;
    }

    /**
     * Supporters of each side of the match, as counts in text.
     */
    public static class MatchStatistics {
        /**
         * Counts arrive as text and must be parsed before any arithmetic.
         */
        public String winSupp;
        public String loseSupp;
    }
}
