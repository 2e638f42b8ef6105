/*
 * A listener interface whose single argument-less method reports a player event.
 */
package com.news.player.control.listener;

/**
 * 播放器状态监听器
 */
public interface PlayerCallback {

    void onEvent();
}
