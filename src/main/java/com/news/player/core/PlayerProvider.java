package com.news.player.core;

import com.google.android.exoplayer2.z;

/**
 * {@link com.google.android.exoplayer2.ag} 提供者
 */
public interface PlayerProvider {

    /**
     * 获取播放器实例
     */
    z getPlayer();
}
