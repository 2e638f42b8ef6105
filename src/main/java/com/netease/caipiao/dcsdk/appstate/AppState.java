package com.netease.caipiao.dcsdk.appstate;

/**
 * What the report strategies are told: the app came to the foreground or went to the background,
 * or an event was cached (with the cache's size).
 */
public enum AppState {
    FORE_GROUND, BACK_GROUND, ADD_EVENT
}
