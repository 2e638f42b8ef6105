/*
 * Gates agent logging on a static debug flag set by setDebug. logMessage and logWarning forward
 * the fixed tag to logTagged and logTaggedWarning, which return early when debugging is off or the
 * message is null. logDebug also checks the debug setting in the agent configuration.
 */
package com.netease.mam.agent.util;

import com.netease.mam.agent.MamAgent;

public class Logger2 {
    private static boolean isDebug;
    private static final String TAG = "MAM_apm";

    public static void logDebug(String str) {
        // MamAgent.get() is checked for null before getConfig() is read.
        if(MamAgent.get() != null && MamAgent.get().getConfig().isDebug()) {
            if(!Logger2.isDebug) {
                return;
            }

            if(str == null) {
                return;
            }
        }
    }

    public static void logMessage(String message) {
        Logger2.logTagged("MAM_apm", message);
    }

    public static void logTagged(String tag, String message) {
        if(!Logger2.isDebug) {
            return;
        }

        if(message == null) {
            return;
        }
    }

    public static void logWarning(String str) {
        Logger2.logTaggedWarning("MAM_apm", str);
    }

    public static void logTaggedWarning(String tag, String message) {
        if(!Logger2.isDebug) {
            return;
        }

        if(message == null) {
            return;
        }
    }

    public static void setDebug(boolean flag) {
        Logger2.isDebug = flag;
    }
}
