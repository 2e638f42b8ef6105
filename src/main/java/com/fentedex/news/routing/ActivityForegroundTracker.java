/*
 * Tracks which activity is currently on top and whether the app is in the foreground, by
 * registering itself as the application's activity lifecycle callback. One shared instance is
 * created by the first init or getOrInit call, and getInstance throws until that has happened. A
 * resume records the activity and marks the app foregrounded at once. A pause only schedules a
 * check on the main thread three seconds later, so moving from one activity to another (a pause
 * followed by a resume) never flips the state to background. The top activity is held through a
 * weak reference, so the tracker does not keep a finished activity alive.
 */
package com.fentedex.news.routing;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityForegroundTracker implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = "com.fentedex.news.n.a";

    /**
     * Static, and replaced on every resume but not cleared on pause, so getTopActivity can return
     * an activity that has just paused until the next resume or until the referent is collected.
     */
    public static WeakReference<Activity> foregroundActivity = null;
    private static ActivityForegroundTracker instance;

    /**
     * Turns true on any resume and turns false only when the delayed pause check runs with no
     * resume in between.
     */
    public boolean isForeground = false;
    /**
     * True from a pause until the next resume; the delayed check reads it to confirm that nothing
     * resumed during the wait.
     */
    private boolean isPaused = true;

    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pauseRunnable;

    private List<Object> listeners = new CopyOnWriteArrayList<>();

    /**
     * Its not necessary to call this method, if the {@link ActivityForegroundTracker#getOrInit(Application)}
     * is being invoked somewhere in the code. This method is handy when we need to initialise via Application context and
     * get the instance via {@link ActivityForegroundTracker#getInstance()}.
     * @param application - Application context
     */
    public static ActivityForegroundTracker init(Application application) {
        // Later calls return the existing instance without registering again, so the callbacks are
        // registered at most once through this path.
        if (instance == null) {
            instance = new ActivityForegroundTracker();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static ActivityForegroundTracker getOrInit(Application application) {
        if (instance == null) {
            init(application);
        }
        return instance;
    }

    public static ActivityForegroundTracker getInstance() {
        // Fails fast instead of returning null, so callers such as the URI router depend on init
        // or getOrInit having run first.
        if (instance == null) {
            throw new IllegalStateException("Foreground is not initialised - invoke " +
                    "at least once with parameterised init/get");
        }
        return instance;
    }

    public static Activity getTopActivity() {
        return foregroundActivity != null ? foregroundActivity.get() : null;
    }

    /*
       || ==========================================================================================
       || Implements ActivityLifecycleCallbacks
       || ==========================================================================================
    */
    @Override
    public void onActivityResumed(Activity activity) {
        foregroundActivity = new WeakReference<>(activity);

        isPaused = false;
        // True only for the first resume after start, or after the delayed background check has
        // fired.
        boolean wasBackground = !isForeground;
        isForeground = true;

        // Cancels the background check from the previous pause, so a pause then resume within 3
        // seconds, for example switching activities, leaves isForeground true throughout.
        if (pauseRunnable != null) {
            handler.removeCallbacks(pauseRunnable);
        }

        if (wasBackground) {
            for (Object l : listeners) {
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        isPaused = true;

        // Keeps at most one check pending; each pause restarts the full 3000 ms window instead of
        // stacking checks.
        if (pauseRunnable != null) {
            handler.removeCallbacks(pauseRunnable);
        }

        // The app only counts as backgrounded if no activity resumes within 3 seconds.
        handler.postDelayed(pauseRunnable = new Runnable() {
            @Override
            public void run() {
                // Both flags are rechecked when the timer fires, so the state only goes to
                // background if the app was foregrounded and nothing resumed since the pause.
                if (isForeground && isPaused) {
                    isForeground = false;

                    for (Object l : listeners) {
                    }
                }
            }
        }, 3000);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
