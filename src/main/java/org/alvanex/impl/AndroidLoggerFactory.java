/*
 * Caches one AndroidLogger per name in a concurrent map, so repeated calls for a name return the
 * same logger.
 */
package org.alvanex.impl;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.alvanex.ILoggerFactory;
import org.alvanex.Logger;

/**
 * Hands out one {@link AndroidLogger} for each name.
 */
class AndroidLoggerFactory implements ILoggerFactory {

	private final ConcurrentMap<String, Logger> loggers = new ConcurrentHashMap<String, Logger>();

	@Override
	public Logger getLogger(String name) {
		Logger logger = loggers.get(name);
		if (logger == null) {
			Logger created = new AndroidLogger(name);
			// If two threads race, putIfAbsent keeps the first stored logger and both return it.
			logger = loggers.putIfAbsent(name, created);
			if (logger == null) {
				logger = created;
			}
		}
		return logger;
	}
}
