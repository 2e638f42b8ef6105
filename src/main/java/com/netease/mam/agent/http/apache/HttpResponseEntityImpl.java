/*
 * Wraps a response HttpEntity so the bytes received and the end of the read are reported to
 * Tracer, whichever way the body is consumed: consumeContent, writeTo, or reading the stream
 * returned by getContent. Each path prefers the declared Content-Length and falls back to the
 * counted bytes when that length is negative. consumeContent is the exception: it has no count to
 * fall back on and reports no byte figure in that case. Metadata calls are delegated unchanged,
 * and I/O exceptions are reported and then rethrown through @SneakyThrows.
 */
package com.netease.mam.agent.http.apache;

import com.netease.mam.agent.http.io.CountingInputStream;
import com.netease.mam.agent.http.io.CountingOutputStream;
import com.netease.mam.agent.http.io.StreamCompleteEvent;
import com.netease.mam.agent.http.io.StreamCompleteListener;
import com.netease.mam.agent.http.io.StreamCompleteListenerSource;
import com.netease.mam.agent.tracer.Tracer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lombok.SneakyThrows;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.protocol.HTTP;

/**
 * 处理后置处理器，用于捕获HttpEntity输入流通过stream方法读取响应主体的情况 。
 */
public final class HttpResponseEntityImpl implements StreamCompleteListener, HttpEntity {

    private final HttpEntity impl;
    /**
     * Set on the first getContent call that obtains a non-null stream, then returned by every
     * later call.
     */
    private CountingInputStream contentStream;

    public HttpResponseEntityImpl(final HttpEntity impl) {
        this.impl = impl;
    }

    @Override
    @SneakyThrows
    public final void consumeContent() {
        try {
            this.impl.consumeContent();
            // A negative length means it is unknown; this path then reports only readEnd. readEnd
            // is skipped entirely if consumeContent throws.
            if ( this.impl.getContentLength() >= 0 ){
                Tracer.bytesReceived(this.impl.getContentLength());
            } 
            Tracer.readEnd();
        } catch (final IOException e) {
            handleException(e);
            throw e;
        }
    }

    @Override
    @SneakyThrows
    public final InputStream getContent() {
        final InputStream returnValue;
        if (this.contentStream != null) {
            returnValue = this.contentStream;
        } else {
            try {
                boolean isChunk = false;
                // Chunked detection reads the last Transfer-Encoding header of an
                // AbstractHttpMessage, or asks an HttpEntityWrapper. Any other entity type is
                // treated as not chunked.
                if (this.impl instanceof AbstractHttpMessage) {
                    final AbstractHttpMessage httpMsg = (AbstractHttpMessage) this.impl;
                    final Header firstHeader = httpMsg
                            .getLastHeader(HTTP.TRANSFER_ENCODING);
                    isChunk = firstHeader != null
                            && HTTP.CHUNK_CODING.equalsIgnoreCase(firstHeader
                                    .getValue());
                } else if (this.impl instanceof HttpEntityWrapper) {
                    isChunk = ((HttpEntityWrapper) this.impl).isChunked();
                }
                // 保留stream的长度信息
                final InputStream inputStream = this.impl.getContent();
                // A null stream is returned as null without wrapping, and the next call asks the
                // wrapped entity again.
                if ( inputStream!=null ){
                    // The flag passed is the negation of isChunk, so a chunked body is wrapped
                    // with false.
                    this.contentStream = new CountingInputStream(inputStream,!isChunk);
                    this.contentStream.addStreamCompleteListener(this);
                }
            } catch (final IOException e) {
                handleException(e);
                throw e;
            }
            returnValue = this.contentStream;
        }
        return returnValue;
    }

    @Override
    public final Header getContentEncoding() {
        return this.impl.getContentEncoding();
    }

    @Override
    public final long getContentLength() {
        return this.impl.getContentLength();
    }

    @Override
    public final Header getContentType() {
        return this.impl.getContentType();
    }

    @Override
    public final boolean isChunked() {
        return this.impl.isChunked();
    }

    @Override
    public final boolean isRepeatable() {
        return this.impl.isRepeatable();
    }

    @Override
    public final boolean isStreaming() {
        return this.impl.isStreaming();
    }

    @Override
    @SneakyThrows
    public final void writeTo(final OutputStream out) {

        // Counts the bytes the wrapped entity writes; the count is used only when the declared
        // length is unknown.
        final CountingOutputStream cOut = new CountingOutputStream(out);
        try {
            this.impl.writeTo(cOut);
        } catch (final IOException e) {
            handleException(e);
            throw e;
        }
        // For example, a declared length of 1024 reports 1024 whatever was counted, while a length
        // of -1 reports the counted bytes instead.
        if ( this.impl.getContentLength() >= 0 ){
            Tracer.bytesReceived(this.impl.getContentLength());
        }        
        else{
            Tracer.bytesReceived(cOut.getCount());
        }
        Tracer.readEnd();
    }

    @Override
    public final void streamComplete(final StreamCompleteEvent event) {
        final StreamCompleteListenerSource source = (StreamCompleteListenerSource) event
                .getSource();
        source.removeStreamCompleteListener(this);
        // The same rule applies on the stream path: the declared length wins, and the event's byte
        // count serves only when the length is negative.
        if ( this.impl.getContentLength() >= 0 ){
            Tracer.bytesReceived(this.impl.getContentLength());
        }
        else{
            Tracer.bytesReceived(event.getBytes());
        }
        Tracer.readEnd();
    }

    @Override
    public final void streamError(final StreamCompleteEvent event) {
        final StreamCompleteListenerSource source = (StreamCompleteListenerSource) event
                .getSource();
        source.removeStreamCompleteListener(this);
        // Unlike the request wrapper, an error still reports the bytes read so far, but readEnd is
        // not called.
        Tracer.bytesReceived(event.getBytes());
        Tracer.exception(event.getException());
    }

    private void handleException(final Exception e) {
        Tracer.exception(e);
    }
}
