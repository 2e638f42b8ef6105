/*
 * Sends the cached events to the reporter whenever the app moves between foreground and
 * background; start and stop are empty, so all its work happens in onEvent.
 */
package com.netease.caipiao.dcsdk.appstate;

import com.netease.caipiao.dcsdk.event.EventCache;
import com.netease.caipiao.dcsdk.log.Logger;

/**
 * 前后台切换上传策略实现类
 */
class ForeBackgroundStrategy extends ReportStrategy {

    @Override
    public void start() {
    }

    @Override
    public void onEvent(AppState state, Object ... params) {
        if(state == AppState.FORE_GROUND) {
            Logger.debug("forebackground", "foreground stub!");
            // Mode 1 sends these events and then one cached file, while the background branch uses
            // mode 3 to write them to disk first.
            report(EventCache.getInstance().getEvents(), 1);
        } else if(state == AppState.BACK_GROUND) {
            Logger.debug("forebackground", "background stub!");
            report(EventCache.getInstance().getEvents(), 3);
        }
    }

    @Override
    public void stop() {
    }
}
