package com.news.player.vskit;

import com.google.android.exoplayer2.h.x;

import java.io.IOException;

/**
 * Load error policy: the first method returns the unset-time constant, failures retry after 1000
 * ms, and at least 10 loading errors are tolerated per data type.
 */
public final class VideoPlayerController$1 implements x {
    final VideoPlayerController controller;

    public VideoPlayerController$1(VideoPlayerController vpc) {
        controller = vpc;
    }

    @Override
    public final long a(IOException exception) {
        return -9223372036854775807L;
    }

    @Override
    public final long a(IOException error, int errorCount) {
        return 1000L;
    }

    @Override
    public final int a(int dataType) {
        return 10;
    }
}
