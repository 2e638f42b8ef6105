/*
 * Timed upload strategy: start creates a main-thread handler and queues the polling task for 30
 * seconds later, and stop only raises a flag that the task checks before rescheduling.
 */
package com.netease.caipiao.dcsdk.appstate;

import android.os.Handler;
import android.os.Looper;

import com.netease.caipiao.dcsdk.log.Logger;

/**
 * 定时上传策略实现类
 */
class ScheduleReportStrategy extends ReportStrategy {

    private Runnable pollTask = new SchedulePollTask(this);
    /**
     * Static, so it is shared by every instance and read directly by the polling task.
     */
    volatile static boolean paused = false;

    Handler handler;

    @Override
    public void start() {
        handler = new Handler(Looper.getMainLooper());
        Logger.debug("schedule", "ScheduleReportStrategy invoked !");
        handler.postDelayed(pollTask, 30000L);
        paused = false;
    }

    @Override
    public void onEvent(AppState state, Object ... params) {

    }

    @Override
    public void stop() {
        paused = true;
    }
}
