/*
 * Produces an id for this installation and keeps it in private preferences, so later calls return
 * the same value. The first lookup reads preferences. If nothing is stored, it creates an id under
 * a lock after checking storage again. The id is the hashed telephony device id or, when that id
 * is unavailable or looks blank, a random UUID. The result is also cached in the singleton.
 */
package com.fentedex.news.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fentedex.news.App;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

public final class InstallationId {

    private final ReentrantLock lock = new ReentrantLock();

    private static InstallationId instance;

    private String installationId;

    public static InstallationId getInstance() {
        if (instance == null) {
            instance = new InstallationId();
        }
        return instance;
    }

    public final String getInstallationId(Context context) {
        if (!TextUtils.isEmpty(installationId)) {
            return installationId;
        }

        final SharedPreferences prefs =
                    context.getSharedPreferences("com.afircanews.prefs",
                            Context.MODE_PRIVATE);
        installationId = prefs.getString("installation.id", null);
        if (installationId == null) {
            installationId = loadOrCreateId(prefs);
        }
        return installationId;
    }

    /**
     * Checks storage again inside the lock so two callers that both missed do not create different
     * ids. commit writes synchronously, so the id is stored before the lock is released.
     */
    @SuppressLint("ApplySharedPref")
    private String loadOrCreateId(SharedPreferences prefs) {
        lock.lock();

        try {
            String id = prefs.getString("installation.id", null);
            if (id == null) {
                id = createDeviceId(App.instance);
                prefs.edit().putString("installation.id", id).commit();
            }
            return id;
        } finally {
            lock.unlock();
        }
    }

    private static String createDeviceId(Context context) {
        String devIDShort = "";

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (manager != null) {
            try {
                // Stays empty when the permission is missing, which leads to the UUID path.
                devIDShort = manager.getDeviceId();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }

        if (!isDeviceIdValid(devIDShort)) {
            return UUID.randomUUID().toString();
        }

        return HashUtils.hexDigest(devIDShort).toLowerCase(Locale.US);
    }

    /**
     * Valid means non-null, at least ten characters, and at least one character other than 0 or a
     * colon: 0000000000 fails and 000000000A passes.
     */
    private static boolean isDeviceIdValid(String deviceIdShort) {
        boolean result = false;

        if (deviceIdShort != null
                && deviceIdShort.length() >= 10
                && !TextUtils.equals("", deviceIdShort)) {
            for (int i = 0; i < deviceIdShort.length(); i++) {
                if (deviceIdShort.charAt(i) != '0'
                        && deviceIdShort.charAt(i) != ':') {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
}
