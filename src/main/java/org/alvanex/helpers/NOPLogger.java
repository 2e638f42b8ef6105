package org.alvanex.helpers;

/**
 * A logger that does nothing.
 */
public final class NOPLogger extends AbstractLogger {

	private static final long serialVersionUID = -517220405410904473L;

	/**
	 * The unique instance of NOPLogger.
	 */
	public static final NOPLogger INSTANCE = new NOPLogger();

	/**
	 * Not public; callers use INSTANCE, which NOPLoggerFactory returns for every name.
	 */
	protected NOPLogger() {
	}

	/**
	 * Always returns the string value "NOP".
	 */
	@Override
	public final String getName() {
		return "NOP";
	}

	/**
	 * Does nothing
	 */
	@Override
	public final void error(String msg, Throwable t) {
	}

}
