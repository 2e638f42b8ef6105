package com.netease.mam.agent.http.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read and tells its listeners once, at the end of the stream or on an error.
 * With reportOnClose, closing before the end also counts as complete; otherwise only the end of
 * the data does, as for a chunked body.
 */
public class CountingInputStream extends InputStream implements StreamCompleteListenerSource {
    private final InputStream impl;
    private final boolean reportOnClose;
    private final StreamCompleteNotifier notifier = new StreamCompleteNotifier();
    private long count;

    public CountingInputStream(InputStream impl) {
        this(impl, false);
    }

    public CountingInputStream(InputStream impl, boolean reportOnClose) {
        this.impl = impl;
        this.reportOnClose = reportOnClose;
    }

    @Override
    public int read() throws IOException {
        try {
            int b = impl.read();
            // -1 marks the end of the data: the count is final and listeners hear completion.
            // Reading again at the end reports nothing new, because the notifier tells its
            // listeners only once.
            if (b < 0) {
                complete();
            } else {
                count++;
            }
            return b;
        } catch (IOException e) {
            // The error event carries the bytes read before the failure.
            notifier.notify(new StreamCompleteEvent(this, count, e));
            throw e;
        }
    }

    /**
     * InputStream's read(byte[]) and skip both go through this method, so skipped bytes are
     * counted too.
     */
    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        try {
            int n = impl.read(buffer, offset, length);
            // A zero-length read returns 0. That adds nothing and is not the end.
            if (n < 0) {
                complete();
            } else {
                count += n;
            }
            return n;
        } catch (IOException e) {
            notifier.notify(new StreamCompleteEvent(this, count, e));
            throw e;
        }
    }

    /**
     * Passed through without counting, since nothing is consumed.
     */
    @Override
    public int available() throws IOException {
        return impl.available();
    }

    @Override
    public void close() throws IOException {
        // The wrapped stream is closed first; if that throws, listeners hear nothing from this
        // call.
        impl.close();
        if (reportOnClose) {
            complete();
        }
    }

    private void complete() {
        notifier.notify(new StreamCompleteEvent(this, count));
    }

    @Override
    public void addStreamCompleteListener(StreamCompleteListener listener) {
        notifier.add(listener);
    }

    @Override
    public void removeStreamCompleteListener(StreamCompleteListener listener) {
        notifier.remove(listener);
    }
}
