/*
 * Receives one location fix for a pending location event and copies its accuracy, altitude,
 * latitude, longitude and provider into that event. It then logs the values and hands the event to
 * the event cache.
 */
package com.netease.caipiao.dcsdk.event;

import com.netease.caipiao.dcsdk.location.LocationTracker;
import com.netease.caipiao.dcsdk.log.Logger;
import com.netease.caipiao.dcsdk.type.LocationData;

final class LocationDataListener implements LocationTracker.LocationCallback {

    final LocationEvent event;

    LocationDataListener(LocationEvent event) {
        this.event = event;
    }

    @Override
    public final void onLocation(LocationData data) {
        // A null fix drops the event: it is never filled or cached.
        if (data != null) {
            this.event.setAccuracy2(data.getAccuracy());
            this.event.setAltitude2(data.getAltitude());
            this.event.setLatitude2(data.getLatitude());
            this.event.setLongitude2(data.getLongitude());
            this.event.setProvider2(data.getProvider());
            Logger.debug("location", "onLocationDataChanged accuracy=%s  altitude=%s  latitude=%s  longitude=%s  provider=%s",
                    data.getAccuracy(), data.getAltitude(), data.getLatitude(), data.getLongitude(), data.getProvider());
            // The event keeps the time stamped when the request was made, not when the fix
            // arrived.
            EventCache.getInstance().add(event);
        }
    }


}
