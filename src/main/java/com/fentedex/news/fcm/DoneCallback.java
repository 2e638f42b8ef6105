/*
 * Callback interface whose single onDone method signals completion.
 */
package com.fentedex.news.fcm;

public interface DoneCallback {
    void onDone();
}
