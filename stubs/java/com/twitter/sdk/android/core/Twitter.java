/*
 * Stand-in for Twitter Kit's Twitter (Twitter Kit is not served; its sign-in service can't be had):
 * keeps the configuration it is started with.
 */
package com.twitter.sdk.android.core;

public class Twitter {
    private static TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }
}
