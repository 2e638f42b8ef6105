/*
 * Base upload gate. checkNetwork asks CacheManager to upload cached files in two passes, and
 * checkTidNetwork decides from a TID's netWorkFlag whether the current connection allows sending.
 * The class also serves as CacheManager's upload callback.
 */
package com.transsion.net.control;

import android.content.Context;

import app.upload.CacheManager;
import app.util.Logger2;

import com.transsion.core.utils.NetworkStateChecker;
import com.transsion.event.EventConfig;
import com.transsion.net.config.NetworkConfigManager;
import com.transsion.net.config.TidConfig;

public abstract class AbstractNetworkGate implements CacheManager.UploadCallback, NetworkGate {
    static {
        AbstractNetworkGate.class.getName();
    }

    protected Context context;

    public AbstractNetworkGate(Context context) {
        this.context = context;
    }

    /**
     * Runs two passes with the second argument false, then true. The result is the AND of the
     * uploads actually attempted, so it is false if either fails and true when the cache is empty
     * both times. The cast requires the runtime object to be a NetworkTrigger, or a
     * ClassCastException is thrown.
     */
    public final boolean checkNetwork(long lineNumber) {
        EventConfig.getCallback();
        boolean result = true;
        for (int i=0; i<2; i++) {
            NetworkTrigger trigger = (NetworkTrigger) this;
            if (CacheManager.getCacheSize() > 0) {
                result &= CacheManager.uploadFiles(lineNumber, i != 0, trigger);
            }
        }
        return result;
    }

    /**
     * Flag 1 allows sending only on Wi-Fi; flag 0 allows it on a mobile connection when sending is
     * not paused. Any other flag or state is logged and returns false. A TID without an active or
     * pending entry gets a new pending one through getOrCreate, and a non-numeric tid throws
     * NumberFormatException.
     */
    public final boolean checkTidNetwork(String tid, int lineNumber) {
        TidConfig config = NetworkConfigManager.getInstance().getOrCreate(Integer.valueOf(tid));
        int netType = config.config.netWorkFlag;
        if (netType == 1
                && Logger2.isWifiConnected(context)) {
            return true;
        }
        if (netType == 0
                && Logger2.isMobileConnected(context) && !EventConfig.isPaused()) {
            return true;
        }
        String netState = "Network Flag:" + netType + " NetState:" + NetworkStateChecker.getNetworkState() + " lineNumber:" + lineNumber;
        Logger2.logger.log("TEST " + netState);
        EventConfig.getCallback();
        Integer.parseInt(tid);
        return false;
    }
}
