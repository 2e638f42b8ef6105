package com.transsion.push;

/**
 * Told the push client id, or why there is none yet.
 */
public interface IClientIdListener {
    /**
     * Called on the caller's thread before getClientId returns.
     */
    void onSuccess(String clientId);

    void onFail(String errMsg);
}
