/*
 * Tracks the device location through the network provider when the agent configuration enables it,
 * and reports either coordinates or a geocoded place. init stores the LocationManager and
 * registers a listener with the configured minimum time and distance. The listener's callbacks are
 * empty, so its only effect is the update request itself. Both getters read the last known network
 * location, and they return null until init enables them or when anything fails.
 */
package com.netease.mam.agent.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.netease.mam.agent.AgentConfig;

import java.util.List;

public class LocationUtils {

    private static boolean locationEnable = false;
    private static LocationManager locationManager = null;
    private static LocationListener locationListener = null;

    public static void init(Context context, AgentConfig agentConfig) {
        // With location disabled, nothing is registered and locationEnable stays false, so both
        // getters return null.
        if (!agentConfig.isLocationEnable()) {
            return;
        }
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            addLocationListener(agentConfig.getLocationMinTime(), agentConfig.getLocationMinDistance());
        } catch (Exception e){}

        // Set after the try, so it becomes true even when getting the service or registering the
        // listener threw.
        locationEnable = true;
    }

    @SuppressLint("MissingPermission")
    private static boolean addLocationListener(long minTime, float distance) {
        // The listener is registered only while the network provider is enabled; otherwise false
        // is returned and locationListener stays null.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

            locationListener = new LocationListener() {

                @Override
                public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

                }

                @Override
                public void onProviderEnabled(String arg0) {

                }

                @Override
                public void onProviderDisabled(String arg0) {

                }

                @Override
                public void onLocationChanged(Location location) {

                }
            };
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, distance, locationListener);
            return true;
        }
        return false;
    }

    public static void removeLocationListener() {
        try {
            if (locationListener != null) {
                locationManager.removeUpdates(locationListener);
                // Clearing the field makes a second call do nothing.
                locationListener = null;
            }
        } catch (Exception e){}
    }

    public static String getLastKnownLocation(){
        if (!locationEnable) {
            return null;
        }
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null){
                return null;
            }
            // Formatted as latitude,longitude, for example 1.5,2.25.
            return location.getLatitude() + "," + location.getLongitude();
        } catch (Exception e) {}
        return null;
    }

    public static String getLocation(Context context) {
        if (!locationEnable) {
            return null;
        }
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Geocoder geocoder = new Geocoder(context);
            // Only one address is requested. A null last location throws here and, like a geocoder
            // failure, ends in null.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.size() <= 0)
                return null;

            // Joined as country|admin area|locality; any part the geocoder lacks appears as the
            // text null.
            return addresses.get(0).getCountryName() + "|" + addresses.get(0).getAdminArea() + "|" + addresses.get(0).getLocality();
        } catch (Exception e) {}
        return null;
    }

}
