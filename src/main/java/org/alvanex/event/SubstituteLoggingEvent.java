package org.alvanex.event;

import org.alvanex.helpers.SubstituteLogger;

/**
 * A logging event captured by {@link EventRecordingLogger}.
 */
public final class SubstituteLoggingEvent implements LoggingEvent {

	/**
	 * Only the logger field is public; the other fields are package-private and filled in by
	 * EventRecordingLogger.
	 */
	public SubstituteLogger logger;
	Level level;
	String loggerName;
	String message;
	String threadName;
	long timeStamp;
	Throwable throwable;
	Object[] argArray;

}
