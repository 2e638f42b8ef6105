/*
 * Keeps the latest cellular signal strength reading, in dBm, in a process-wide singleton.
 * setPhoneStateListener registers a listener with the TelephonyManager. On each signal-strength
 * change, the listener reads getDbm from the SignalStrength object and stores the result, and
 * getSignalStrength returns the last stored value. A value of 0 means no reading has arrived yet
 * or the last read failed.
 */
package com.netease.mam.agent.android.tracing;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.netease.mam.agent.util.Logger2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MamSignalStrengthManager {
    public final static int ERROR = 0;

    private static MamSignalStrengthManager instance;

    /**
     * Volatile so that a reading stored from the telephony callback is seen by any thread calling
     * getSignalStrength.
     */
    private volatile int signalStrength = 0;

    public static MamSignalStrengthManager getInstance() {
        if (instance == null) {
            synchronized(MamSignalStrengthManager.class) {
                if (instance == null) {
                    instance = new MamSignalStrengthManager();
                }
            }
        }

        return instance;
    }

    public synchronized void setSignalStrength(int strength) {
        signalStrength = strength;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    /**
     * Returns false for a null context or when no telephony service is available; each call that
     * returns true registers one more listener.
     */
    public boolean setPhoneStateListener(Context context) {
        if (context == null) {
            return false;
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return false;
        }
        telephonyManager.listen(new MamPhoneStateListener(), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        return true;
    }

    private static class MamPhoneStateListener extends PhoneStateListener {
        private static final String DBM_METHOD = "getDbm";

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            if (signalStrength != null) {
                int dbm = getDMB(signalStrength);
                MamSignalStrengthManager.getInstance().setSignalStrength(dbm);
            }
        }

        /**
         * Returns 0 when getDbm is missing, fails, is not accessible, or returns something that
         * cannot be unboxed to an int, since every exception is caught and logged.
         */
        private int getDMB(SignalStrength signalStrength) {
            if (signalStrength == null) {
                return 0;
            }

            int dbm = 0;
            try {
                // getDbm is looked up reflectively
                Method method = signalStrength.getClass().getMethod(DBM_METHOD);
                dbm = (Integer) method.invoke(signalStrength);
                Logger2.logMessage("4G-dbm: " + dbm);
            } catch (InvocationTargetException e) {
                Logger2.logMessage("get DBM failed InvocationTargetException : " + e.toString());
            } catch (NoSuchMethodException e) {
                Logger2.logMessage("get DBM failed NoSuchMethodException : " + e.toString());
            } catch (IllegalAccessException e) {
                Logger2.logMessage("get DBM failed IllegalAccessException : " + e.toString());
            } catch (Exception e) {
                Logger2.logMessage("get DBM failed Exception : " + e.toString());
            }

            return dbm;
        }
    }
}
