/*
 * Maps each event kind to the lowercase name it is reported under; each constant's name is fixed
 * when it is built and never changes.
 */
package com.netease.caipiao.dcsdk.event;

/**
 * The kinds of events and the names they are reported under.
 */
public enum EventType {
    APP_COLD_START("app_cold_start"),
    APP_FORGROUND("app_foreground"),
    APP_BACKGROUND("app_background"),
    PAGE_CREATED("page_created"),
    PAGE_RESUMED("page_resumed"),
    PAGE_PAUSED("page_paused"),
    PAGE_DESTROYED("page_destroyed"),
    VIEW_CLICK("view_click"),
    VIEW_LONG_CLICK("view_long_click"),
    LIST_ITEM_CLICK("list_item_click"),
    LIST_ITEM_LONG_CLICK("list_item_long_click"),
    LIST_SCANNING("list_scanning"),
    VIEW_SCROLL("view_scroll"),
    LOCATION("location");

    private final String eventName;

    EventType(String eventName) {
        this.eventName = eventName;
    }

    /**
     * Use this, not name(): it returns the lowercase reported spelling, which differs from the
     * constant's own spelling.
     */
    public String getEventName() {
        return eventName;
    }
}
