/*
 * Base type for the upload strategies, which react to start, stop and app-state events; report
 * forwards an event list and mode to the EventReporter set earlier, and drops it while none is
 * set.
 */
package com.netease.caipiao.dcsdk.appstate;

import com.netease.caipiao.dcsdk.event.Event;
import com.netease.caipiao.dcsdk.report.EventReporter;

import java.util.List;

/**
 * 应用状态变化时上传策略接口
 */
abstract class ReportStrategy {

    private EventReporter reporter;

    public abstract void start();

    public abstract void onEvent(AppState state, Object ... params);

    protected void setReporter(EventReporter reporter) {
        this.reporter = reporter;
    }

    protected final void report(List<Event> events, int mode) {
        if(null != reporter)
            reporter.report(events, mode);
    }

    public abstract void stop();
}
