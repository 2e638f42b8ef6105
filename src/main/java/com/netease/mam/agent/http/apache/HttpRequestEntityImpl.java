/*
 * Wraps a request HttpEntity so the bytes sent are counted and I/O failures are reported to
 * Tracer, while metadata calls go straight to the wrapped entity. Bytes reach Tracer along one of
 * two paths. writeTo counts through a CountingOutputStream. getContent wraps the body in a
 * CountingInputStream, whose completion or error comes back through streamComplete or streamError.
 * A successful path reports bytesSend and then requestEnd. @SneakyThrows lets a checked
 * IOException be rethrown after it is reported, although the methods declare no throws.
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

/**
 * 包装请求HttpEntity，统计发送的字节数并上报异常。
 */
public final class HttpRequestEntityImpl implements StreamCompleteListener,
		HttpEntity {

	private final HttpEntity impl;
	/**
	 * Created by the first getContent call and reused afterwards, so repeated calls return the
	 * same counting stream with one listener registration.
	 */
	private CountingInputStream contentStream;

	public HttpRequestEntityImpl(final HttpEntity impl) {
		this.impl = impl;
	}

	@Override
	@SneakyThrows
	public final void consumeContent() {
		try {
			this.impl.consumeContent();
		} catch (final IOException e) {
			handleException(e);
			// Rethrown after reporting, so the caller still sees the original failure.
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
				final InputStream inputStream = impl.getContent();
				this.contentStream = new CountingInputStream(inputStream);
				// Registers this entity so the stream's end or failure reaches streamComplete or
				// streamError.
				this.contentStream.addStreamCompleteListener(this);
			} catch (final IOException e) {
				handleException(e);
				throw e;
			} catch (final IllegalStateException e) {
				// An IllegalStateException from the wrapped entity is reported and rethrown in the
				// same way as an I/O failure.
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
		// For example, a 512-byte body written through this wrapper gives getCount() of 512, which
		// is reported as bytes sent.
		final CountingOutputStream outputStream = new CountingOutputStream(out);
		try {
			this.impl.writeTo(outputStream);
		} catch (final IOException e) {
			handleException(e);
			throw e;
		}
		/* *
		 * 只是请求的字节长度
		 */
		Tracer.bytesSend(outputStream.getCount());
		// Reached only if writeTo did not throw, so a failed write reports the exception but no
		// byte count and no request end.
		Tracer.requestEnd();
	}

	@Override
	public final void streamComplete(final StreamCompleteEvent event) {
		final StreamCompleteListenerSource source = (StreamCompleteListenerSource) event.getSource();
		// The listener is detached before reporting, so later events from the same stream no
		// longer reach this entity.
		source.removeStreamCompleteListener(this);
		Tracer.bytesSend(event.getBytes());
		Tracer.requestEnd();
	}

	@Override
	public final void streamError(final StreamCompleteEvent event) {
		final StreamCompleteListenerSource source = (StreamCompleteListenerSource) event.getSource();
		source.removeStreamCompleteListener(this);
		// On error only the exception is reported; neither a byte count nor requestEnd is sent.
		handleException(event.getException());
	}

	private void handleException(final Exception e) {
		Tracer.exception(e);
	}
}
