/*
 * Control contract for a media player: play, pause, resume, stop, mute toggling and release, none
 * returning a value.
 */
package com.news.player.control.listener;

public interface PlayerControl {
    /**
     * 播放
     */
    void play();

    /**
     * 暂停
     */
    void pause();

    /**
     * 恢复播放
     */
    void resume();

    /**
     * 停止播放
     */
    void stop();

    /**
     * 设置是否静音
     */
    void setMuted(boolean isMuted);

    /**
     * 释放播放
     */
    void release();
}
