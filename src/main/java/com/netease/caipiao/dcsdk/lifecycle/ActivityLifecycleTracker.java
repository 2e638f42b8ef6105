/*
 * Counts started activities to detect when the app enters or leaves the foreground, queuing events
 * in EventCache and notifying StrategyDispatcher on each transition. A start from zero counted
 * activities triggers the foreground path. A stop that leaves the count at zero triggers the
 * background path. Resume and pause are recorded for every activity. The static coldStart flag
 * makes the cold-start event fire once per process.
 */
package com.netease.caipiao.dcsdk.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.netease.caipiao.dcsdk.Sprite;
import com.netease.caipiao.dcsdk.event.Event;
import com.netease.caipiao.dcsdk.event.EventCache;
import com.netease.caipiao.dcsdk.log.Logger;
import com.netease.caipiao.dcsdk.appstate.AppState;
import com.netease.caipiao.dcsdk.appstate.StrategyDispatcher;
import com.netease.caipiao.dcsdk.utils.TimeUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Track lifecycle of activity.
 */

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    // activity count which in foreground
    private int activityCount = 0;

    // activity in foreground
    private List<Integer> startedActivities = new LinkedList<Integer>();

    // cold start of application
    private static boolean coldStart = true;

    /**
     * Runs only on the transition from zero started activities. The cold-start event is queued
     * before the foreground event, and only the first time, because the flag is static.
     */
    private void onForeground() {
        TimeUtils.setCheckSwitchOn(true);
        if(coldStart) {
            coldStart = false;
            EventCache.getInstance().add(Event.fromAppColdStart(Sprite.getInstance().getApplicationContext()));
        }
        EventCache.getInstance().add(Event.fromAppForground(Sprite.getInstance().getApplicationContext()));
        Event.addLocationEvent();
        StrategyDispatcher.dispatchEvent(AppState.FORE_GROUND);
    }

    private void onBackground() {
        EventCache.getInstance().add(Event.fromAppBackground(Sprite.getInstance().getApplicationContext()));
        StrategyDispatcher.dispatchEvent(AppState.BACK_GROUND);
    }

    public boolean isForeground() {
        return activityCount > 0;
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.debug("lifecycle","onActivityStarted");
        // Checked before incrementing, so only the first started activity triggers onForeground.
        if (!isForeground()) {
            onForeground();
        }
        // Stored by hashCode. onActivityStopped decrements only for hash codes recorded here.
        startedActivities.add(activity.hashCode());
        activityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.debug("lifecycle","onActivityResumed");
        EventCache.getInstance().add(Event.fromActivityResumed(activity));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.debug("lifecycle","onActivityPaused");
        EventCache.getInstance().add(Event.fromActivityPaused(activity));
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.debug("lifecycle","onActivityStopped");

        if (startedActivities.contains(activity.hashCode())) {
            // Removing by position drops a single entry, so two activities sharing a hash code are
            // counted down one stop at a time.
            startedActivities.remove(startedActivities.indexOf(activity.hashCode()));
            activityCount--;
        }

        // Checked on every stop, so a stop for an untracked activity while the count is already
        // zero still runs onBackground.
        if (!isForeground()) {
            onBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
