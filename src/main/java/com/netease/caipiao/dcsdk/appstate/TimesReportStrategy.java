/*
 * Uploads in mode 0 when told that an event was added and the first parameter equals 10; other
 * states and counts are ignored.
 */
package com.netease.caipiao.dcsdk.appstate;

import com.netease.caipiao.dcsdk.event.EventCache;
import com.netease.caipiao.dcsdk.log.Logger;

/**
 * 到达一定时机上传实现类
 */
class TimesReportStrategy extends ReportStrategy {

    @Override
    public void start() {

    }

    @Override
    public void onEvent(AppState state, Object ... params) {
        if(state == AppState.ADD_EVENT)
            if(null != params && params.length > 0)
                if(10 == (Integer) params[0]) {
                    Logger.debug("times", "add event to DEFAULT_SIZE:10");
                    report(EventCache.getInstance().getEvents(), 0);
                }
    }

    @Override
    public void stop() {

    }
}
