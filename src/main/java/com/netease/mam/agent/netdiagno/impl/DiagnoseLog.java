/*
 * Static logging entry points that the diagnosis worker and service call with status text and
 * exception messages. logDebug and logInfo check the SDK debug flag through NetDiagnoHelper, while
 * logWarning checks only for a null message.
 */
package com.netease.mam.agent.netdiagno.impl;

import com.netease.mam.agent.netdiagno.NetDiagnoHelper;

public class DiagnoseLog {
    private static final String TAG = "MAM_NetDiagnose";

    public static void logDebug(String msg) {
        if (NetDiagnoHelper.getSdk() != null && NetDiagnoHelper.getSdk().getConfig().isDebug() && msg == null) {
            return;
        }
    }

    public static void logInfo(String msg) {
        if (NetDiagnoHelper.getSdk() != null && NetDiagnoHelper.getSdk().getConfig().isDebug() && msg == null) {
            return;
        }
    }

    public static void logWarning(String msg) {
        if (msg == null) {
            return;
        }
    }
}
