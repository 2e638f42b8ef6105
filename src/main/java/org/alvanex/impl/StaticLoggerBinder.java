package org.alvanex.impl;

import org.alvanex.ILoggerFactory;

/**
 * Binds the Android logger factory.
 */
public final class StaticLoggerBinder {

  /**
   * Requested API version.
   */
	public static String REQUESTED_API_VERSION = "1.6.99";

	/**
	 * Created eagerly; it holds the single AndroidLoggerFactory for this binding.
	 */
	private static final StaticLoggerBinder SINGLETON = new StaticLoggerBinder();

	public static StaticLoggerBinder getSingleton() {
		return SINGLETON;
	}

	/**
	 * Declare the appropriate factory.
	 */
	public final ILoggerFactory loggerFactory = new AndroidLoggerFactory();

	private StaticLoggerBinder() {
	}

	/**
	 * Derived from the class itself, so it follows a rename of the factory.
	 */
	private final static String loggerFactoryClassStr = AndroidLoggerFactory.class.getName();

	/**
	 * The ILoggerFactory class string bound by this StaticLoggerBinder.
	 */
	public static String getLoggerFactoryClassStr() {
		return loggerFactoryClassStr;
	}
}
