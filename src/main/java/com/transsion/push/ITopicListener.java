package com.transsion.push;

/**
 * Told how a topic subscription ended.
 */
public interface ITopicListener {
    /**
     * PushManager calls this on the main thread.
     */
    void onSuccess();

    void onFail(String message);
}
