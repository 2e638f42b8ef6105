package org.alvanex;

/**
 * Hands out the {@link Logger} for a name.
 */
public interface ILoggerFactory {

	/**
	 * AndroidLoggerFactory returns one shared logger for each name.
	 */
	Logger getLogger(String name);
}
