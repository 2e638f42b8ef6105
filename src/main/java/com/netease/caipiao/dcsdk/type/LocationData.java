/*
 * Holds one location fix as plain mutable fields with no checks. Each field starts at zero or null
 * until its setter runs.
 */
package com.netease.caipiao.dcsdk.type;

/**
 * One location fix as the SDK reports it.
 */
public class LocationData {
    private float accuracy;
    private double altitude;
    private double latitude;
    private double longitude;
    /**
     * Any string is kept as given, null included.
     */
    private String provider;

    public float getAccuracy() {
        return accuracy;
    }

    /**
     * No setter checks ranges, so an out-of-range latitude, longitude or accuracy is stored as
     * passed.
     */
    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }
}
