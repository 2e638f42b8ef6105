/*
 * Load error policy for the progressive source built in VideoPlayerController.prepare: no
 * blacklisting (C.TIME_UNSET), each failed load retried after a fixed 1000 ms, and at least 10
 * retries allowed.
 */
package com.news.player.vskit;

import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;

public final class VideoPlayerController$1 implements LoadErrorHandlingPolicy {
    final VideoPlayerController controller;

    public VideoPlayerController$1(VideoPlayerController vpc) {
        controller = vpc;
    }

    @Override
    public final long getBlacklistDurationMsFor(LoadErrorInfo loadErrorInfo) {
        return -9223372036854775807L;
    }

    @Override
    public final long getRetryDelayMsFor(LoadErrorInfo loadErrorInfo) {
        return 1000L;
    }

    @Override
    public final int getMinimumLoadableRetryCount(int dataType) {
        return 10;
    }
}
