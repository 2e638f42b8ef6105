/*
 * Defines the location event. Its report method creates an event stamped with the current time and
 * asks the location tracker for a fix, and the listener, not report, fills and caches the event.
 * toMessage turns each numeric field into text for the protobuf message.
 */
package com.netease.caipiao.dcsdk.event;

import com.google.protobuf.MessageLite;
import com.netease.caipiao.dcsdk.Sprite;
import com.netease.caipiao.dcsdk.location.LocationTracker;
import com.netease.caipiao.dcsdk.utils.TimeUtils;

public class LocationEvent extends Event {

    /**
     * These zero and empty defaults are what gets sent if a field is never set.
     */
    double longitude = 0.0;
    String provider = "";
    float accuracy = 0.0f;
    double altitude = 0.0;
    double latitude = 0.0;

    public static void report() {
        final LocationEvent event = new LocationEvent();
        event.setEventName(EventType.LOCATION.getEventName());
        event.setTime(TimeUtils.currentTimeMillis());
        // report returns at once; nothing is cached until the tracker calls back.
        LocationTracker.getInstance().requestLocation(new LocationDataListener(event));
    }

    @Override
    public MessageLite toMessage() {
        // Numbers become text through string concatenation, so accuracy 12.5f is sent as "12.5"
        // and an unset latitude as "0.0".
        return ProtoEvent.LocationMsg.newBuilder().setAppKey(Sprite.getInstance().getAppKey())
                .setDeviceId(Sprite.getInstance().getDeviceId())
                .setSessionId(Sprite.getInstance().getSessionId())
                .setEventName(getEventName()).setEventTime(this.getTime() + "")
                .setAccuracy(getAccuracy() + "")
                .setAltitude(getAltitude() + "")
                .setLatitude(getLatitude() + "")
                .setLongitude(getLongitude() + "")
                .setProvider(getProvider()).build();
    }

    @Override
    public short getType() {
        return 14;
    }

    public void setLongitude2(double longitude) {
        this.longitude = longitude;
    }

    public void setProvider2(String provider) {
        this.provider = provider;
    }

    public void setAccuracy2(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setAltitude2(double altitude) {
        this.altitude = altitude;
    }

    public void setLatitude2(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getAltitude() {
        return this.altitude;
    }

    public float getAccuracy() {
        return this.accuracy;
    }

    public String getProvider() {
        return this.provider;
    }
}
