/*
 * Lazily creates the app's single UI bus service and returns that same instance on every later
 * call.
 */
package com.netease.tech.uibusimpl;

import android.content.Context;

import com.netease.tech.uibus.UIBusService;

/**
 * Holds the one UI bus of the app.
 */
public final class UIBus {

    static UIBusServiceImpl uIBusServiceImpl;

    private UIBus() {
    }

    public static synchronized UIBusService init(Context context) {
        if (uIBusServiceImpl == null) {
            // The application context is kept so the bus never holds on to an activity.
            uIBusServiceImpl = new UIBusServiceImpl(context.getApplicationContext());
        }
        return uIBusServiceImpl;
    }
}
