package com.netease.mam.agent.monitor.anr.polling;

import android.os.Handler;
import android.os.Looper;

import com.netease.mam.agent.anr.AnrDetector;

/**
 * A watchdog for the main thread: every interval it posts a tick there, and a tick still not run
 * one interval later means the main thread is blocked, which is looked up as an ANR.
 */
public class PollingWatcher implements Runnable {
    private static final long INTERVAL_MS = 5000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts true so that the first round never reports.
     */
    private volatile boolean ticked = true;
    private volatile Thread thread;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            ticked = true;
        }
    };

    public synchronized void start() {
        if (thread == null) {
            thread = new Thread(this, "AnrPolling");
            // As a daemon, the watchdog does not keep the process alive.
            thread.setDaemon(true);
            thread.start();
        }
    }

    public synchronized void stop() {
        if (thread != null) {
            thread.interrupt();
            // The interrupt ends the sleep and run returns. Clearing the field lets a later start
            // create a new thread.
            thread = null;
        }
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            // The order is check, clear, post, sleep. A tick posted in one round is checked in the
            // next, so the main thread must stay blocked about 5000 ms to be reported.
            if (!ticked) {
                AnrDetector.reportAnr();
            }
            ticked = false;
            mainHandler.post(tick);
            try {
                Thread.sleep(INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
