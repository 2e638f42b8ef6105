/*
 * Turns each error call into a SubstituteLoggingEvent stamped with the current time, the calling
 * thread's name, the level and the owning SubstituteLogger, and appends it to the queue given at
 * construction instead of writing it anywhere. SubstituteLogger creates one of these lazily while
 * it has no delegate, passing its own event queue.
 */
package org.alvanex.event;

import java.util.Queue;

import org.alvanex.Logger;
import org.alvanex.helpers.SubstituteLogger;

/**
 * An event recording {@link Logger} implementation.
 */
public final class EventRecordingLogger implements Logger {

	String name;
	SubstituteLogger logger;
	Queue<SubstituteLoggingEvent> eventQueue;

	public EventRecordingLogger(
			SubstituteLogger logger,
			Queue<SubstituteLoggingEvent> eventQueue) {
		this.logger = logger;
		// Read once here, so every event recorded by this instance carries the substitute logger's
		// name.
		this.name = logger.getName();
		this.eventQueue = eventQueue;
	}

	public String getName() {
		return name;
	}

	private void recordEvent(
			Level level,
			String message,
			Object[] argArray,
			Throwable t) {
		SubstituteLoggingEvent event = new SubstituteLoggingEvent();
		event.timeStamp = System.currentTimeMillis();
		event.level = level;
		event.logger = logger;
		event.loggerName = this.name;
		event.message = message;
		event.argArray = argArray;
		event.throwable = t;
		event.threadName = Thread.currentThread().getName();
		eventQueue.add(event);
	}

	public void error(String msg, Throwable t) {
		recordEvent(Level.ERROR, msg, null, t);
	}

}
