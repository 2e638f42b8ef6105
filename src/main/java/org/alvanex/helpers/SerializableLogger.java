/*
 * Base for Serializable loggers whose only state is a name: after deserialization, readResolve
 * replaces the object with whatever LoggerFactory.getLogger returns for that stored name.
 */
package org.alvanex.helpers;

import java.io.ObjectStreamException;
import java.io.Serializable;

import org.alvanex.Logger;

public abstract class SerializableLogger implements Serializable, Logger {

	private static final long serialVersionUID = 7535258609338176893L;

	protected String name;

	SerializableLogger() {
	}

	public String getName() {
		return name;
	}

	/**
	 * Replace this instance with a logger resolved by name.
	 */
	protected Object readResolve() throws ObjectStreamException {
		return org.alvanex.LoggerFactory.getLogger(this.getName());
	}
}
