/*
 * Stand-in for the YouTube Android Player API's initialization result (see YouTubePlayer.java):
 * the members the app calls. The error dialog says what is missing and only closes.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SUCCESS, SERVICE_MISSING, ERROR_CONNECTING_TO_SERVICE;

    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING;
    }

    /**
     * requestCode goes unused here.
     */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("The YouTube app is needed to play this video, and it is not installed.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
