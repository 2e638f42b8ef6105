/*
 * Holds the name, parameter builder and app id of an event that Athena.track buffers until
 * configuration loads.
 */
package com.transsion.athena;

import com.transsion.event.ParamsBuilder;

public final class PendingEvent {
    String name;
    ParamsBuilder params;
    int appId;

    public PendingEvent(String name, ParamsBuilder params, int appId) {
        this.name = name;
        this.params = params;
        this.appId = appId;
    }
}
