/*
 * Concrete gate that initializes CacheManager with its context on construction and offers a static
 * helper that hands data to CacheManager.
 */
package com.transsion.net.control;

import android.content.Context;

import app.upload.CacheManager;

public class NetworkTrigger extends AbstractNetworkGate {
    static {
        NetworkTrigger.class.getName();
    }

    public NetworkTrigger(Context context) {
        super(context);
        CacheManager.init(context);
    }

    /**
     * A non-zero lineNumber is passed to CacheManager as true; the return value is always false.
     */
    public static boolean saveData(String netFlag, long pushTime, int lineNumber) {
        CacheManager.saveData(lineNumber != 0, pushTime, netFlag);
        return false;
    }
}
