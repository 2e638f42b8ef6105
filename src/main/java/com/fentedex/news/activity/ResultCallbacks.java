/*
 * Holds a callback type that reports a single boolean result.
 */
package com.fentedex.news.activity;

public interface ResultCallbacks {
    interface BooleanCallback {
        void onResult(boolean result);
    }
}
