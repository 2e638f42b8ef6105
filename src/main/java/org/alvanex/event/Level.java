package org.alvanex.event;

/**
 * The level of a logging event.
 */
public enum Level {
	ERROR
}
