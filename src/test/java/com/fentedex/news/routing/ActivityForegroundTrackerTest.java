/*
 * Resumes and pauses two activities and advances the main looper by three seconds to exercise the
 * tracker's background delay. A pause followed by another screen's resume keeps the app in the
 * foreground, with the newer activity on top. A pause with no resume marks the app as background
 * once the delay has run.
 */
package com.fentedex.news.routing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ActivityForegroundTrackerTest {

    @Test
    public void theAppGoesToTheBackgroundOnlyWhenNoScreenResumesWithinThreeSeconds() {
        // Tracking starts here, so both activities built below report to this tracker.
        ActivityForegroundTracker tracker = ActivityForegroundTracker.init((Application) RuntimeEnvironment.getApplication());
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        first.pause();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // Running three seconds of posted work fires any pending background check. The second
        // screen resumed within that window, so the app stays foreground.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(tracker.isForeground);
        assertSame(second.get(), ActivityForegroundTracker.getTopActivity());

        second.pause();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Nothing resumed after this pause, so three seconds later the app counts as backgrounded.
        assertFalse(tracker.isForeground);
    }
}
