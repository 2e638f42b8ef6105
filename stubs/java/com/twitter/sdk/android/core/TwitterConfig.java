/*
 * Stand-in for Twitter Kit's TwitterConfig (Twitter Kit is not served): what Twitter.initialize takes.
 */
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder logger(DefaultLogger logger) {
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        /**
         * Drops every setting, which the kit's builder keeps.
         */
        public TwitterConfig build() {
            return new TwitterConfig();
        }
    }
}
