package org.alvanex;

import org.alvanex.impl.StaticLoggerBinder;

/**
 * Gets loggers from the factory that {@link StaticLoggerBinder} binds.
 */
public final class LoggerFactory {

	private LoggerFactory() {
	}

	public static Logger getLogger(String name) {
		// Every call goes through the binder's singleton, so the binding decides which factory
		// serves all the names.
		return StaticLoggerBinder.getSingleton().loggerFactory.getLogger(name);
	}
}
