/*
 * Wraps an output stream so that each write the wrapped stream accepts is added to a running byte
 * total, and hands that total to listeners through a notifier when the stream is closed or when a
 * write or the close throws. The notifier passes on only its first event, so a failed write
 * followed by a close still reports once, as an error.
 */
package com.netease.mam.agent.http.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Counts the bytes written and tells its listeners once, when the stream is closed or fails.
 */
public class CountingOutputStream extends OutputStream implements StreamCompleteListenerSource {
    private final OutputStream impl;
    private final StreamCompleteNotifier notifier = new StreamCompleteNotifier();
    /**
     * Counts only bytes whose write returned normally, so an error event carries the total from
     * before the failing write.
     */
    private long count;

    public CountingOutputStream(OutputStream impl) {
        this.impl = impl;
    }

    public long getCount() {
        return count;
    }

    @Override
    public void write(int b) throws IOException {
        try {
            impl.write(b);
            count++;
        } catch (IOException e) {
            notifier.notify(new StreamCompleteEvent(this, count, e));
            throw e;
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        try {
            impl.write(buffer, offset, length);
            // Adds the requested length because OutputStream.write returns no count; the add runs
            // only after the wrapped write returns.
            count += length;
        } catch (IOException e) {
            notifier.notify(new StreamCompleteEvent(this, count, e));
            throw e;
        }
    }

    @Override
    public void flush() throws IOException {
        impl.flush();
    }

    @Override
    public void close() throws IOException {
        try {
            impl.close();
            notifier.notify(new StreamCompleteEvent(this, count));
        } catch (IOException e) {
            notifier.notify(new StreamCompleteEvent(this, count, e));
            throw e;
        }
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
