/*
 * Implemented by the counting streams so that callers can register for their end event.
 */
package com.netease.mam.agent.http.io;

public interface StreamCompleteListenerSource {
    void addStreamCompleteListener(StreamCompleteListener listener);

    void removeStreamCompleteListener(StreamCompleteListener listener);
}
