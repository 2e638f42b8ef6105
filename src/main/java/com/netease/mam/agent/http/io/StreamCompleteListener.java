/*
 * Receives a counting stream's end event, either normal completion or an error.
 */
package com.netease.mam.agent.http.io;

public interface StreamCompleteListener {
    void streamComplete(StreamCompleteEvent event);

    void streamError(StreamCompleteEvent event);
}
