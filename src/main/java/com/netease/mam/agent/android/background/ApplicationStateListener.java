/*
 * Receives foreground and background changes from the application state monitor.
 */
package com.netease.mam.agent.android.background;

public interface ApplicationStateListener {
    void applicationForegrounded(ApplicationStateEvent event);

    void applicationBackgrounded(ApplicationStateEvent event);
}
