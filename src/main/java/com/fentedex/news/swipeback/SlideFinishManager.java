package com.fentedex.news.swipeback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.fentedex.news.App;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities in the order they were created, the newest last; swipe-back pages read
 * the one below them from it. It follows the activities from its first use on.
 */
public final class SlideFinishManager implements Application.ActivityLifecycleCallbacks {
    /**
     * Created lazily; getInstance is synchronized so only one instance is ever made and
     * registered.
     */
    private static SlideFinishManager instance;

    /**
     * Changed only by the lifecycle callbacks, which run on the main thread; read it there too.
     */
    final List<Activity> activityList = new ArrayList<>();

    private SlideFinishManager() {
    }

    public static synchronized SlideFinishManager getInstance() {
        if (instance == null) {
            instance = new SlideFinishManager();
            // Registration happens here, so activities created before the first getInstance call
            // never enter the list.
            App.instance.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Added on create, so the newest activity is always last.
        activityList.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // An activity stays in the list until it is destroyed, not merely finished.
        activityList.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
