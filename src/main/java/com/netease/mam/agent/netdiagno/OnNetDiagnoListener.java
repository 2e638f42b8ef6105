package com.netease.mam.agent.netdiagno;

/**
 * Told the result of a diagnosis the app asked for; the result is null when it could not run.
 */
public interface OnNetDiagnoListener {
    /**
     * Called after the result has been handed to the uploader.
     */
    void onDiagnoFinished(NetDiagnoResult result);
}
