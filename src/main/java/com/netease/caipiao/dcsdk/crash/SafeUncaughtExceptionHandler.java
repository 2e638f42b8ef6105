/*
 * Crash hook that asks the event reporter to flush queued events and waits 100 ms before handing
 * the uncaught throwable to the previously installed handler. Out-of-memory errors skip the flush
 * and the wait.
 */
package com.netease.caipiao.dcsdk.crash;

import com.netease.caipiao.dcsdk.report.EventReporter;

public class SafeUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private EventReporter crashRecorder = null;

    private Thread.UncaughtExceptionHandler defaultHandler = null;

    public SafeUncaughtExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler, EventReporter crashRecorder) {
        this.defaultHandler = defaultHandler;
        this.crashRecorder = crashRecorder;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any failure while flushing or sleeping is swallowed so the chained handler still runs.
        try {
            if (!(ex instanceof OutOfMemoryError)) {
                if (crashRecorder != null) {
                    crashRecorder.flushEvents();
                    Thread.sleep(100);
                }
            }
        } catch (Throwable e) {
        }

        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
