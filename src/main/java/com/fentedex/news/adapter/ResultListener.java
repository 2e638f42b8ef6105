/*
 * Callback for an operation that yields either a message or an error.
 */
package com.fentedex.news.adapter;

public interface ResultListener {
    void onMessage(String msg);

    void onError(Throwable t);
}
