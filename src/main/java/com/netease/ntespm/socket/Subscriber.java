/*
 * Callback that receives pushed content as a string.
 */
package com.netease.ntespm.socket;

public interface Subscriber {

    void onReceive(final String content);
}
