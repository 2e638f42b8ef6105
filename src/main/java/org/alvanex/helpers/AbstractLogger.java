package org.alvanex.helpers;

/**
 * Base of the loggers that carry a name and are serializable.
 */
public abstract class AbstractLogger extends SerializableLogger {

	/**
	 * This id is fixed so that serialized loggers stay readable when the class changes.
	 */
	private static final long serialVersionUID = -2529255052481744503L;
}
