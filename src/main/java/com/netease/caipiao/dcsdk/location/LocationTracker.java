/*
 * Lazily created singleton that obtains a location fix and hands it to a callback. requestLocation
 * checks the Sprite flag and both location permissions. It then cancels any pending single update
 * and runs each provider's last known fix through onLocationUpdate. Finally it either answers at
 * once from the cached fix or registers LocationReceiver and asks for one fine-accuracy update
 * delivered by a PendingIntent broadcast. The receiver checks the token, unregisters, saves the
 * fix and calls back. lastLocation, lastFixTime, bestAccuracy and requesting are shared between
 * both paths.
 */
package com.netease.caipiao.dcsdk.location;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.netease.caipiao.dcsdk.Sprite;
import com.netease.caipiao.dcsdk.log.Logger;
import com.netease.caipiao.dcsdk.type.LocationData;

import java.util.List;
import java.util.UUID;

public class LocationTracker {
    private LocationCallback callback;
    private LocationManager locationManager;
    /**
     * MIN_VALUE makes any real fix time newer, and adding 600000 or 300000 to it stays negative
     * without overflowing.
     */
    private long lastFixTime = Long.MIN_VALUE;
    /**
     * MAX_VALUE means no fix yet, so any accuracy counts as better and the 100 m check forces a
     * request.
     */
    private float bestAccuracy = Float.MAX_VALUE;
    private boolean requesting;
    private PendingIntent pendingIntent;
    private LocationData lastLocation;
    private volatile static LocationTracker instance;
    private BroadcastReceiver receiver = new LocationReceiver();
    private static final String EXTRA_REQUEST_TOKEN = "intent_location_token";
    /**
     * Random per instance. It is put in the broadcast intent and compared in LocationReceiver, so
     * broadcasts without this token are ignored.
     */
    private final String requestToken = UUID.randomUUID().toString();

    /**
     * Double-checked locking. The volatile field ensures other threads see a fully constructed
     * instance.
     */
    public static LocationTracker getInstance() {
        if (instance == null) {
            synchronized (LocationTracker.class) {
                if (instance == null) {
                    instance = new LocationTracker();
                }
            }
        }
        return instance;
    }

    private LocationTracker() {
        Intent intent = new Intent("intent_location_action");
        intent.setPackage(Sprite.getInstance().getApplicationContext().getPackageName());
        intent.putExtra(EXTRA_REQUEST_TOKEN, requestToken);
        // With request code 0 and FLAG_UPDATE_CURRENT, a matching existing PendingIntent is reused
        // with its extras replaced by this token.
        pendingIntent = PendingIntent.getBroadcast(Sprite.getInstance().getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        locationManager = (LocationManager) Sprite.getInstance().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Replaces all three tracked fields together, so bestAccuracy always describes the saved fix
     * even if it is less accurate than the previous one.
     */
    private void saveLocation(Location location, long fixTime){
        if (location == null) return;
        LocationData data = new LocationData();
        data.setAccuracy(location.getAccuracy());
        data.setAltitude(location.getAltitude());
        data.setLatitude(location.getLatitude());
        data.setLongitude(location.getLongitude());
        data.setProvider(location.getProvider());
        lastLocation = data;
        lastFixTime = fixTime;
        bestAccuracy = location.getAccuracy();
    }

    private void onLocationUpdate(Location location, boolean directSave){
        float accuracy = location.getAccuracy();
        double altitude = location.getAltitude();
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        long fixTime = location.getTime();
        Logger.debug("location","update: accuracy %s=  altitude %s=  " +
                "latitude %s=  longitude %s=  provider %s=  time %s=",accuracy,altitude,latitude,longitude,location.getProvider(),fixTime);
        // Example: with a saved fix at time 1000 and accuracy 50, a fix at 2000 with accuracy 30
        // is kept as newer and better. A fix with accuracy 80 is kept only if its time is at least
        // 301000, or if directSave is true.
        boolean newFix = lastFixTime < fixTime;
        boolean forceMore = lastLocation == null;
        boolean betterLocation = forceMore || (newFix && bestAccuracy > accuracy) || (newFix && forceUpdate(fixTime));

        if (betterLocation){
            saveLocation(location,fixTime);
        }

        // Broadcast replies pass directSave true, so the freshly requested fix replaces the saved
        // one even when it is older or less accurate.
        if (directSave && !betterLocation){
            saveLocation(location,fixTime);
        }
    }

    // a fix at least five minutes newer replaces the saved one regardless of accuracy
    private boolean forceUpdate(long fixTime){
        return lastFixTime + 300000L <= fixTime;
    }

    /**
     * Both coarse and fine permissions must be granted. If either is missing, requestLocation
     * returns without calling back.
     */
    private boolean hasLocationPermission(){
        Context context = Sprite.getInstance().getApplicationContext();
        PackageManager pm = context.getPackageManager();
        boolean coarsePermission = pm.checkPermission("android.permission.ACCESS_COARSE_LOCATION", context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        boolean finePermission = pm.checkPermission("android.permission.ACCESS_FINE_LOCATION", context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (coarsePermission && finePermission){
            return true;
        }
        Logger.debug("location","update: coarsePermission =%s  finePermission =%s",coarsePermission,finePermission);
        return false;
    }

    public synchronized void requestLocation(LocationCallback callback){
        if (!Sprite.getInstance().isEnableReportLocation()) return;
        if (!hasLocationPermission()) return;
        // Only one single update may be pending at a time. A pending one is cancelled here and
        // replaced by the new request.
        // The callback is kept for the broadcast reply and is replaced on each accepted request.
        if (callback == null) return;
        this.callback = callback;
        try{
            // Cancelling first keeps at most one single update and one receiver registration
            // active.
            if (requesting) {
                locationManager.removeUpdates(pendingIntent);
                Sprite.getInstance().getApplicationContext().unregisterReceiver(receiver);
                requesting = false;
            }
            List<String> list = locationManager.getAllProviders();
            if (list == null){
                return;
            }
            // Every provider's cached fix goes through the same selection, so the best one ends up
            // in lastLocation.
            for (String str : list) {
                Location location = locationManager.getLastKnownLocation(str);
                if (location != null) {
                    onLocationUpdate(location,false);
                }
            }
            // a cached fix is used if it is at most ten minutes old and accurate to 100 meters
            if ((lastFixTime + 600000L) < System.currentTimeMillis() || bestAccuracy > 100.0F){
                Logger.debug("location","request");
                IntentFilter intentFilter = new IntentFilter("intent_location_action");
                Sprite.getInstance().getApplicationContext().registerReceiver(receiver,intentFilter);
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                locationManager.requestSingleUpdate(criteria,pendingIntent);
                requesting = true;
            } else {
                if (this.callback !=null) {
                    // Answered synchronously on the caller's thread with the cached fix.
                    this.callback.onLocation(lastLocation);
                }
            }
        } catch (Exception e){
            // Any exception ends the request without calling the callback.
            return;
        }
    }

    private class LocationReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("location","onReceive LocationReceiver");
            // A broadcast lacking this instance's token returns here and leaves the receiver
            // registered.
            if (intent == null || !requestToken.equals(intent.getStringExtra(EXTRA_REQUEST_TOKEN))) {
                return;
            }
            if (receiver != null) {
                Sprite.getInstance().getApplicationContext().unregisterReceiver(receiver);
            }
            // Cleared so the next requestLocation does not unregister the receiver a second time.
            requesting = false;
            if (intent==null)
                return;

            Bundle extras = intent.getExtras();
            if (extras == null)
                return;

            // KEY_LOCATION_CHANGED holds the Location the location manager delivered through the
            // PendingIntent.
            Location location = (Location)extras.get(LocationManager.KEY_LOCATION_CHANGED);

            if (location!= null){
                onLocationUpdate(location,true);
                if (callback != null){
                    // Because directSave is true, lastLocation here is the fix just received.
                    callback.onLocation(lastLocation);
                }
            }
            if (locationManager != null) {
                // Removes the PendingIntent's registration with the location manager.
                locationManager.removeUpdates(pendingIntent);
            }
        }
    }

    /**
     * Receives the saved LocationData.
     */
    public interface LocationCallback{
        void onLocation(LocationData data);
    }

}
