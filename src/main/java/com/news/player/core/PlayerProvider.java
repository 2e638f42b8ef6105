package com.news.player.core;

import com.google.android.exoplayer2.Player;

/**
 * {@link com.google.android.exoplayer2.SimpleExoPlayer} 提供者
 */
public interface PlayerProvider {

    /**
     * 获取播放器实例
     */
    Player getPlayer();
}
