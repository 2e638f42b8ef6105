package org.alvanex.helpers;

import org.alvanex.ILoggerFactory;
import org.alvanex.Logger;

/**
 * NOPLoggerFactory is a trivial implementation of {@link ILoggerFactory} which
 * always returns the unique instance of NOPLogger.
 */
public final class NOPLoggerFactory implements ILoggerFactory {

	/**
	 * The name is ignored; every call returns the same shared instance.
	 */
	@Override
	public Logger getLogger(String name) {
		return NOPLogger.INSTANCE;
	}
}
