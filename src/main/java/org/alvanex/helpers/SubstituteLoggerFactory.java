/*
 * Hands out one SubstituteLogger per name, caching it in the loggers map, and gives every logger
 * the same loggingEventQueue. The value of postInitialization at creation time becomes the
 * logger's discard flag, so loggers made after it is set send calls to NOPLogger instead of
 * recording them.
 */
package org.alvanex.helpers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.alvanex.ILoggerFactory;
import org.alvanex.Logger;
import org.alvanex.event.SubstituteLoggingEvent;

public final class SubstituteLoggerFactory implements ILoggerFactory {

	public boolean postInitialization = false;
	public final Map<String, SubstituteLogger> loggers = new HashMap<String, SubstituteLogger>();
	public final LinkedBlockingQueue<SubstituteLoggingEvent> loggingEventQueue = new LinkedBlockingQueue<SubstituteLoggingEvent>();

	/**
	 * Synchronized because HashMap is not thread-safe; it also keeps two threads asking for the
	 * same new name from getting different loggers.
	 */
	public synchronized Logger getLogger(String name) {
		SubstituteLogger logger = loggers.get(name);
		if (logger != null)
			return logger;

		logger = new SubstituteLogger(name, loggingEventQueue, postInitialization);
		loggers.put(name, logger);
		return logger;
	}
}
