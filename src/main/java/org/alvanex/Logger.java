package org.alvanex;

/**
 * The logging facade's logger: what a caller logs through.
 */
public interface Logger {

	String getName();

	void error(String msg, Throwable t);
}
