package org.alvanex.helpers;

import java.lang.reflect.Method;
import java.util.Queue;

import org.alvanex.Logger;
import org.alvanex.event.EventRecordingLogger;
import org.alvanex.event.LoggingEvent;
import org.alvanex.event.SubstituteLoggingEvent;

public final class SubstituteLogger implements Logger {

	private final String name;
	/**
	 * Null until isDelegateEventAware first runs, then holds its cached answer.
	 */
	private Boolean delegateEventAware;
	public Method logMethod;
	private Queue<SubstituteLoggingEvent> eventQueue;
	private final boolean discard;

	public SubstituteLogger(
			String name,
			Queue<SubstituteLoggingEvent> eventQueue,
			boolean discard) {
		this.name = name;
		this.eventQueue = eventQueue;
		this.discard = discard;
	}

	public String getName() {
		return name;
	}

	/**
	 * A trivial implementation.
	 */
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		SubstituteLogger that = (SubstituteLogger) o;
		// Equality and hash use only the name, so two substitutes for one name are equal whatever
		// their queue or discard flag.
		if (!name.equals(that.name))
			return false;

		return true;
	}

	/**
	 * A trivial implementation.
	 */
	public int hashCode() {
		return name.hashCode();
	}

	/**
	 * The delegate.
	 */
	public volatile Logger delegate;

	/**
	 * Lazily created logger that records events while there is no delegate.
	 */
	private EventRecordingLogger eventRecordingLogger;

	public void error(String msg, Throwable t) {
		getLogger().error(msg, t);
	}

	/**
	 * Order matters: a set delegate always wins. Otherwise discard routes calls to the no-op
	 * logger, and only then are events queued through a recorder created on first use.
	 */
	private Logger getLogger() {
		if (delegate != null)
			return delegate;

		if (discard)
			return NOPLogger.INSTANCE;

		if (eventRecordingLogger == null)
			eventRecordingLogger = new EventRecordingLogger(this, eventQueue);

		return eventRecordingLogger;
	}

	/**
	 * Returns whether the delegate has a public log(LoggingEvent) method. The
	 * result is cached and the method is kept in logMethod.
	 */
	public final boolean isDelegateEventAware() {
		// After the first lookup the answer is cached, so a delegate set later is not re-examined.
		// The delegate must be non-null on the first call.
		if (delegateEventAware != null)
			return delegateEventAware;

		try {
			// getMethod finds only public methods, including inherited ones.
			logMethod = delegate.getClass().getMethod("log", LoggingEvent.class);
			delegateEventAware = Boolean.TRUE;
		} catch (NoSuchMethodException e) {
			delegateEventAware = Boolean.FALSE;
		}
		return delegateEventAware;
	}

}
