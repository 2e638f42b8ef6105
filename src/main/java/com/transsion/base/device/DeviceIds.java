package com.transsion.base.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.transsion.base.AppContextProvider;

/**
 * The device's ids; each is "" where the device gives none.
 */
public final class DeviceIds {

    public static String getAndroidId() {
        // Throws if init has not given a context yet.
        String id = Settings.Secure.getString(AppContextProvider.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The maker's own device uuid, which only its system images hold.
     */
    public static String getDeviceUuid() {
        return "";
    }

    /**
     * No advertising-id service is part of this app.
     */
    public static String getAdId() {
        return "";
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId() {
        // A missing permission, no telephony service or a refused call all end in "".
        try {
            TelephonyManager tm = (TelephonyManager) AppContextProvider.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getInstanceId() {
        // Any exception from the Firebase call gives "".
        try {
            return FirebaseInstanceId.getInstance().getId();
        } catch (Exception e) {
            return "";
        }
    }
}
