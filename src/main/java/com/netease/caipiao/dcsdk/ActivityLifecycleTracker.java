/*
 * Turns activity lifecycle callbacks into app foreground and background transitions by counting
 * started activities, tracked by their hash codes. Each transition adds an event to EventCache and
 * notifies StrategyDispatcher. The first foreground transition of the process also records a cold
 * start, may report the navigation bar, and sends a startup request. Resume and pause events are
 * cached per activity, and a pause can capture and upload a screenshot of the page. A weak
 * reference to the last resumed activity is kept until detachCurrentActivity clears it.
 */
package com.netease.caipiao.dcsdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

import com.netease.caipiao.dcsdk.circle.request.ImageUploader;
import com.netease.caipiao.dcsdk.circle.request.PageListRequest;
import com.netease.caipiao.dcsdk.event.Event;
import com.netease.caipiao.dcsdk.event.EventCache;
import com.netease.caipiao.dcsdk.event.page.ActivityPageNames;
import com.netease.caipiao.dcsdk.event.page.NavigationBarReporter;
import com.netease.caipiao.dcsdk.log.Logger;
import com.netease.caipiao.dcsdk.request.StartupRequest;
import com.netease.caipiao.dcsdk.appstate.AppState;
import com.netease.caipiao.dcsdk.appstate.StrategyDispatcher;
import com.netease.caipiao.dcsdk.utils.TimeUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * 用户追踪页面状态的变化跟踪类 前后台的切换由此决定
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Goes up on every start but down only when the stopped activity's hash was recorded, so a
     * stop without a matching start cannot make it negative.
     */
    private int startedCount = 0;
    /**
     * Static, so the cold-start branch runs at most once per process even if several trackers
     * exist.
     */
    private static volatile boolean firstLaunch = true;
    /**
     * True from an activity's resume until the next pause of any activity.
     */
    public static volatile boolean resumed;
    private List<Integer> startedActivityHashes = new LinkedList<Integer>();
    /**
     * Weak, so the tracker does not keep a finished activity alive.
     */
    private WeakReference<Activity> currentActivity;// 弱引用

    private DefaultViewTracker decorViewTracker = new DefaultViewTracker();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.debug("lifecycle", "onActivityStarted");
        //如果当前无Activity，代表app进入前台
        if (!hasStartedActivities()) {
            onAppForeground();
        }
        startedActivityHashes.add(activity.hashCode());
        startedCount++;

        View decorView = activity.getWindow().getDecorView();
        decorViewTracker.startTracking(decorView);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed = true;
        currentActivity = new WeakReference<>(activity);
        Logger.debug("lifecycle", "onActivityResumed");
        EventCache.getInstance().add(Event.fromActivityResumed(activity));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumed = false;
        Logger.debug("lifecycle", "onActivityPaused");

        EventCache.getInstance().add(Event.fromActivityPaused(activity));
        // Uploads under the simple class name if that name is not in the page list yet. Otherwise
        // it uploads under the mapped page name if that one is missing. If both names are present,
        // nothing is uploaded.
        if (Sprite.getInstance().configPageOrNot(activity)) {
            if (!Sprite.getInstance().getPageNames().contains(activity.getClass().getSimpleName())) {
                String pageName = activity.getClass().getSimpleName();
                ImageUploader.uploadView(pageName, null, ImageManager.getInstance().capture(activity));
            } else if (!Sprite.getInstance().getPageNames().contains(ActivityPageNames.getPageName(activity))) {

                String pageName = ActivityPageNames.getPageName(activity);
                ImageUploader.uploadView(pageName, null, ImageManager.getInstance().capture(activity));
            }
        }

        Sprite.getInstance().setClickingView(null);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.debug("lifecycle", "onActivityStopped");
        if (startedActivityHashes.contains(activity.hashCode())) {
            // The position is looked up first because passing the int hash to remove would treat
            // it as an index. Only the first matching entry is removed.
            startedActivityHashes.remove(startedActivityHashes.indexOf(activity.hashCode()));
            startedCount--;
        }
        // Runs even when the hash was not recorded. With two started activities, the first stop
        // leaves 1 and the second reaches 0 and fires background.
        if (!hasStartedActivities()) {
            onAppBackground();
        }
        View decorView = activity.getWindow().getDecorView();
        decorViewTracker.stopTracking(decorView);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Logger.debug("lifecycle", "onActivitySaveInstanceState");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Sprite.getInstance().removePageAlias(activity);
    }

    public boolean hasStartedActivities() {
        return startedCount > 0;
    }

    /**
     * 应用切换到前台
     */
    private void onAppForeground() {
        TimeUtils.setCheckSwitchOn(true);
        // Cleared before the work that follows, so the cold-start event is cached ahead of the
        // foreground event added below.
        if (firstLaunch) {
            firstLaunch = false;

            EventCache.getInstance().add(Event.fromAppColdStart(Sprite.getInstance().getApplicationContext()));
            if (Sprite.getInstance().isCheckNavigationBar()) {
                NavigationBarReporter.reportNavigationBar();
            }
            StartupRequest.send();
        }
        EventCache.getInstance().add(Event.fromAppForground(Sprite.getInstance().getApplicationContext()));

        Event.addLocationEvent();

        StrategyDispatcher.dispatchEvent(AppState.FORE_GROUND);
        if (Sprite.getInstance().isEnablePageConfig()) {
            PageListRequest.fetchPageList(false);
        }
    }

    /**
     * 应用切换到后台
     */
    private void onAppBackground() {
        EventCache.getInstance().add(Event.fromAppBackground(Sprite.getInstance().getApplicationContext()));
        StrategyDispatcher.dispatchEvent(AppState.BACK_GROUND);
    }

    /**
     * 手动释放 currentActivity 引用，并停止跟踪其 DecorView
     */
    public void detachCurrentActivity() {
        // Clears the field only while the activity is still reachable. If it was already
        // collected, the empty reference stays in place.
        if (currentActivity != null && currentActivity.get() != null) {
            View decorView = currentActivity.get().getWindow().getDecorView();
            decorViewTracker.stopTracking(decorView);
            currentActivity = null;
        }
    }

    /**
     * Returns null before any resume or after a detach, and otherwise a reference whose activity
     * may already be gone.
     */
    public WeakReference<Activity> getCurrentActivity() {
        return currentActivity;
    }
}
