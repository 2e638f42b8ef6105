/*
 * Callback that receives pushed content as a string.
 */
package com.netease.ntespm.socket;

/**
 * 订阅回调
 */
public interface TopicSubscriber {

    void onReceive(final String content);
}
