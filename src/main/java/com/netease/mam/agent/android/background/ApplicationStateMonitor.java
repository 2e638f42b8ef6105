/*
 * Tracks whether the app is in the foreground from activity start and stop calls, and tells
 * registered listeners when that state changes. activityStarted and activityStopped keep a count
 * of started activities and forward each call to listeners with its method details. When the count
 * drops to zero, a snooze clock starts. A single scheduled thread calls run at a fixed rate; once
 * the snooze has lasted at least the configured time while foregrounded, it sends one backgrounded
 * event, and uiHidden sends that event at once. Locks are always taken as foregroundLock then
 * snoozeLock, and listener callbacks run while foregroundLock is held.
 */
package com.netease.mam.agent.android.background;

import com.netease.mam.agent.util.NamedThreadFactory;

import java.util.ArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ApplicationStateMonitor implements Runnable {

    /**
     * The instance is built when HolderClass is first initialized, and JVM class initialization
     * makes that happen once; building it also starts the scheduler thread.
     */
    public static class HolderClass {
        private static final ApplicationStateMonitor instance = new ApplicationStateMonitor();
    }

    private final int activitySnoozeTimeInMilliseconds;

    /**
     * The snooze time is stored before scheduleAtFixedRate, so the first run, which can start at
     * once with an initial delay of zero, compares against the set value.
     */
    ApplicationStateMonitor(int initialDelay, int period, TimeUnit timeUnit, int activitySnoozeTimeInMilliseconds) {
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory("AppStateMon"));
        this.activitySnoozeTimeInMilliseconds = activitySnoozeTimeInMilliseconds;
        executor.scheduleAtFixedRate(this, initialDelay, period, timeUnit);
    }

    /**
     * The singleton checks once a second, and reports background after a snooze of 5000 ms.
     */
    private ApplicationStateMonitor() {
        this(0, 1, TimeUnit.SECONDS, 5000);
    }

    private static ApplicationStateMonitor instance;

    private final Object snoozeLock = new Object();

    private final ArrayList<ApplicationStateListener> applicationStateListeners = new ArrayList<ApplicationStateListener>();

    private final Object foregroundLock = new Object();

    /**
     * Started activities minus stopped ones; only the transitions to 1 and to 0 change the snooze
     * clock.
     */
    private long count = 0;

    /**
     * Wall-clock millis when count reached zero, or 0 while not snoozing, which getSnoozeTime
     * reads as no snooze at all.
     */
    private long snoozeStartTime = 0;

    /**
     * Set by every activityStarted and cleared once a backgrounded event without method details is
     * sent, so run and uiHidden report at most once per foreground period.
     */
    private boolean foregrounded = false;

    public static ApplicationStateMonitor getInstance() {
        ApplicationStateMonitor applicationStateMonitor = HolderClass.instance;
        instance = applicationStateMonitor;
        return applicationStateMonitor;
    }

    public void addApplicationStateListener(ApplicationStateListener listener) {
        synchronized (this.applicationStateListeners) {
            this.applicationStateListeners.add(listener);
        }
    }

    public void removeApplicationStateListener(ApplicationStateListener listener) {
        synchronized (this.applicationStateListeners) {
            this.applicationStateListeners.remove(listener);
        }
    }

    @Override
    public void run() {
        synchronized (this.foregroundLock) {
            // Example with the 5000 ms snooze: if the last activity stops at t=10000, the tick at
            // t=14000 sees 4000 and does nothing. A tick at t=15000 or later sees at least 5000,
            // notifies, and clears foregrounded, so later ticks stay quiet. While any activity is
            // started the snooze time is 0, so a threshold of 0 or less would report background on
            // the next tick whenever foregrounded.
            if (this.foregrounded && getSnoozeTime() >= this.activitySnoozeTimeInMilliseconds) {
                notifyApplicationInBackground();
                this.foregrounded = false;
            }
        }
    }

    /**
     * Reports background right away without waiting for the snooze, but only if it has not already
     * been reported.
     */
    public void uiHidden() {
        synchronized (this.foregroundLock) {
            if (this.foregrounded) {
                notifyApplicationInBackground();
                this.foregrounded = false;
            }
        }
    }

    public void activityStopped(String methodClassName, String methodSignature, String typeName, Object currentComponent) {
        synchronized (this.foregroundLock) {
            synchronized (this.snoozeLock) {
                // currentComponent must be non-null, because its hashCode is read after the count
                // change; the event carries that hash so listeners can pair it with the matching
                // start.
                this.count--;
                if (this.count == 0) {
                    this.snoozeStartTime = System.currentTimeMillis();
                }
            }
            // Every stop is forwarded, even when other activities remain started; only run and
            // uiHidden judge the whole app as backgrounded.
            notifyApplicationInBackground(methodClassName, methodSignature, typeName, currentComponent.hashCode());
        }
    }

    public void activityStarted(String methodClassName, String methodSignature, String typeName, Object currentComponent) {
        synchronized (this.foregroundLock) {
            synchronized (this.snoozeLock) {
                this.count++;
                if (this.count == 1) {
                    this.snoozeStartTime = 0;
                }
            }
            notifyApplicationInForeground(methodClassName, methodSignature, typeName, currentComponent.hashCode());
            // Set after listeners are told and inside the same lock, so run cannot observe a start
            // that is only half done.
            this.foregrounded = true;
        }
    }

    private void notifyApplicationInBackground() {
        final ArrayList<ApplicationStateListener> listeners;
        synchronized (this.applicationStateListeners) {
            // Listeners are copied under the list lock and called from the copy, so a listener can
            // add or remove listeners during its callback, and the list lock is not held while
            // callbacks run.
            listeners = new ArrayList<ApplicationStateListener>(this.applicationStateListeners);
        }
        ApplicationStateEvent applicationStateEvent = new ApplicationStateEvent(this);
        for (ApplicationStateListener listener : listeners) {
            listener.applicationBackgrounded(applicationStateEvent);
        }
    }

    private void notifyApplicationInBackground(String methodClassName, String methodSignature, String typeName, int hashCode) {
        final ArrayList<ApplicationStateListener> listeners;
        synchronized (this.applicationStateListeners) {
            listeners = new ArrayList<ApplicationStateListener>(this.applicationStateListeners);
        }

        ApplicationStateEvent applicationStateEvent = new ApplicationStateEvent(this);
        applicationStateEvent.setTypeName(typeName);
        applicationStateEvent.setMethodSig(methodSignature);
        applicationStateEvent.setHashCode(hashCode);
        applicationStateEvent.setClassName(methodClassName);

        for (ApplicationStateListener listener : listeners) {
            listener.applicationBackgrounded(applicationStateEvent);
        }
    }

    private void notifyApplicationInForeground(String methodClassName, String methodSignature, String typeName, int hashCode) {
        final ArrayList<ApplicationStateListener> listeners;
        synchronized (this.applicationStateListeners) {
            listeners = new ArrayList<ApplicationStateListener>(this.applicationStateListeners);
        }

        ApplicationStateEvent applicationStateEvent = new ApplicationStateEvent(this);
        applicationStateEvent.setMethodSig(methodSignature);
        applicationStateEvent.setTypeName(typeName);
        applicationStateEvent.setHashCode(hashCode);
        applicationStateEvent.setClassName(methodClassName);

        for (ApplicationStateListener listener : listeners) {
            listener.applicationForegrounded(applicationStateEvent);
        }
    }

    /**
     * Both locks are reentrant, so run can call this while already holding foregroundLock.
     */
    private long getSnoozeTime() {
        synchronized (this.foregroundLock) {
            synchronized (this.snoozeLock) {
                if (this.snoozeStartTime == 0) {
                    return 0;
                }
                return System.currentTimeMillis() - this.snoozeStartTime;
            }
        }
    }
}
