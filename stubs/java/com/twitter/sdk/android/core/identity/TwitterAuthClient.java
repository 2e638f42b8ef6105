/*
 * Stand-in for Twitter Kit's TwitterAuthClient (Twitter Kit is not served and its sign-in service can't be
 * reached here): authorizing always ends in the callback's failure, the path the app takes when no Twitter
 * authorization can be started.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity must not be null.");
        }
        if (activity.isFinishing()) {
            return;
        }
        // Always fails; Twitter Kit would start a sign-in.
        callback.failure(new TwitterException("Authorize failed."));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
