/*
 * One polling round reports the cached events in mode 1, then reposts itself 30 seconds later on
 * the strategy's handler.
 */
package com.netease.caipiao.dcsdk.appstate;

import com.netease.caipiao.dcsdk.event.EventCache;
import com.netease.caipiao.dcsdk.log.Logger;

class SchedulePollTask implements Runnable {
    final ScheduleReportStrategy strategy;

    SchedulePollTask(ScheduleReportStrategy strategy){
        this.strategy = strategy;
    }

    @Override
    public void run() {
        strategy.report(EventCache.getInstance().getEvents(), 1);
        // Stop does not cancel a run that is already queued, so that run still reports once before
        // the chain ends.
        if(null != strategy.handler && !ScheduleReportStrategy.paused) {
            Logger.debug("schedule","polling !");
            strategy.handler.postDelayed(this, 30000L);
        }
    }
}
