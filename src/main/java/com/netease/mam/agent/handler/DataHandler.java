package com.netease.mam.agent.handler;

/**
 * Sends one batch of collected records; returns false when it could not, so the batch is kept for
 * a later try.
 */
public interface DataHandler {
    /**
     * type travels with the stored batch. The result is true only when the batch went out.
     */
    boolean handle(int type, byte[] body);
}
