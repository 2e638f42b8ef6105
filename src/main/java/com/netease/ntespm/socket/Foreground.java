/*
 * Tracks which activity is in the foreground. init registers one shared instance with the
 * application, onActivityResumed stores the resumed activity in the static resumeActivity, and
 * onActivityPaused clears it when that same activity pauses. Readers get null when no activity is
 * resumed or the activity has been garbage-collected.
 */
package com.netease.ntespm.socket;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Keeps the activity that resumed last (weakly), once registered by init.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

	public static WeakReference<Activity> resumeActivity;
	private static Foreground instance;

	public static synchronized void init(Application application) {
		// The null check means repeated init calls register the callbacks only once, so each
		// lifecycle event is not delivered twice.
		if (instance == null) {
			instance = new Foreground();
			application.registerActivityLifecycleCallbacks(instance);
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		resumeActivity = new WeakReference<Activity>(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// Compared by identity, so if a newer activity resumed before the old one's pause arrives,
		// the newer reference is kept.
		if (resumeActivity != null && resumeActivity.get() == activity) {
			resumeActivity = null;
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
