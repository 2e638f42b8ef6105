package com.netease.mam.agent.netdiagno;

/**
 * Network changes: requests still queued were made on the old network, so they are dropped and
 * their listeners told with a null result.
 */
public class NetDiagnoser {
    public static void onNetworkChange() {
        NetDiagnoHelper helper = NetDiagnoHelper.getInstance();
        if (helper != null) {
            helper.clearQueue();
        }
    }
}
