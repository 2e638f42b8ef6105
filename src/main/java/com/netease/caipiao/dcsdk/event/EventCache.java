package com.netease.caipiao.dcsdk.event;

import com.netease.caipiao.dcsdk.Sprite;
import com.netease.caipiao.dcsdk.appstate.AppState;
import com.netease.caipiao.dcsdk.appstate.StrategyDispatcher;
import com.netease.caipiao.dcsdk.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the events recorded since the last report; each one added tells the report strategies how
 * many wait now.
 */
public class EventCache {
    private static final EventCache instance = new EventCache();
    private final List<Event> events = new ArrayList<Event>();

    public static EventCache getInstance() {
        return instance;
    }

    public void add(Event event) {
        // Null events and events recorded while the SDK is stopped are dropped before they count.
        if (event == null || Sprite.getInstance().isStoped()) {
            return;
        }
        int size;
        synchronized (events) {
            events.add(event);
            // The size is read under the same lock as the add, so it includes this event. The
            // strategies then run outside the lock.
            size = events.size();
        }
        Logger.debug("event", "%s", event);
        StrategyDispatcher.dispatchEvent(AppState.ADD_EVENT, size);
    }

    /**
     * Takes every waiting event, leaving the cache empty.
     */
    public List<Event> getEvents() {
        synchronized (events) {
            // The copy goes out and the cache is cleared in one lock, so no event is lost or sent
            // twice.
            List<Event> list = new ArrayList<Event>(events);
            events.clear();
            return list;
        }
    }
}
