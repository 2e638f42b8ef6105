package com.netease.mam.agent.http.io;

import java.util.EventObject;

/**
 * This class represents an event that is generated when a stream is completely read or has an error.
 */

public final class StreamCompleteEvent extends EventObject {

    /**
     * Carries the byte count read plus an optional exception for stream listeners.
     */
    private static final long serialVersionUID = 1L;
    private final long bytes;
    private final Exception exception;

    /**
     * A null exception marks a normal completion; isError depends on this.
     */
    public StreamCompleteEvent(final Object source, final long bytes, final Exception e) {
        super(source);
        this.bytes = bytes;
        this.exception = e;
    }

    /**
     * Used for successful completion, so isError returns false.
     */
    public StreamCompleteEvent(final Object source, final long bytes){
        this(source, bytes, null);
    }
    /**
     * The number of bytes read when this event was generated.
     */
    public final long getBytes() {
        return this.bytes;
    }

    /**
     * The exception when this event was generated in response to a stream error.
     *
     */
    public final Exception getException() {
        return this.exception;
    }

    /**
     * Returns <code>true</code> if an exception occurred while reading the stream, <code>false</code> otherwise.
     */
    public final boolean isError() {
        // An error event still carries the bytes read before the failure, which listeners may
        // report.
        return this.exception != null;
    }
}
