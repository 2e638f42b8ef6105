/*
 * Guards a listener list with the object's own lock; the first call to notify sets a flag and
 * snapshots the list, and every later call returns at once.
 */
package com.netease.mam.agent.http.io;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners of one counting stream; each is told once, the first time the stream ends or
 * fails.
 */
class StreamCompleteNotifier {
    private final List<StreamCompleteListener> listeners = new ArrayList<StreamCompleteListener>();
    /**
     * Once set, later events are dropped, including an error after a completion, and a listener
     * added afterward is never called.
     */
    private boolean done;

    synchronized void add(StreamCompleteListener listener) {
        listeners.add(listener);
    }

    synchronized void remove(StreamCompleteListener listener) {
        listeners.remove(listener);
    }

    void notify(StreamCompleteEvent event) {
        List<StreamCompleteListener> copy;
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
            // Listeners run from this copy outside the lock, so an add or remove made during the
            // loop does not change who is told this time.
            copy = new ArrayList<StreamCompleteListener>(listeners);
        }
        for (StreamCompleteListener listener : copy) {
            if (event.isError()) {
                listener.streamError(event);
            } else {
                listener.streamComplete(event);
            }
        }
    }
}
