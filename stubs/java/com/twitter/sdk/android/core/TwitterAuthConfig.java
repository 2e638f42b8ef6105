/*
 * Stand-in for Twitter Kit's TwitterAuthConfig (Twitter Kit is not served): the app's consumer key
 * and secret, which no service here reads.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
