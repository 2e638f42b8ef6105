package com.netease.mam.agent.android.tracing;

import com.netease.mam.agent.android.background.ApplicationStateEvent;
import com.netease.mam.agent.android.background.ApplicationStateListener;

/**
 * Turns per-component start and stop events into traces linked to their onCreate; the app-level
 * background event names no component and is skipped.
 */
public class ActivityStateListener implements ApplicationStateListener {
    @Override
    public void applicationForegrounded(ApplicationStateEvent event) {
        // Every foreground event is passed on, including the app-level one with no class name.
        TraceMachine.activityStart(event);
    }

    @Override
    public void applicationBackgrounded(ApplicationStateEvent event) {
        if (event.getClassName() != null) {
            TraceMachine.activityStop(event);
        }
    }
}
