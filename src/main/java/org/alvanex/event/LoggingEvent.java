package org.alvanex.event;

/**
 * A logging event, as kept for a logger that has no delegate yet.
 */
public interface LoggingEvent {
}
