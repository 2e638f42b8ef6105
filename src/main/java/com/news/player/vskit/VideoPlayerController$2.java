package com.news.player.vskit;

import android.support.annotation.Nullable;

import com.google.android.exoplayer2.source.s;
import com.google.android.exoplayer2.source.t;

import java.io.IOException;

/**
 * Media source event listener that ignores every event; it exists only to satisfy registration.
 */
public final class VideoPlayerController$2 implements t {
    final VideoPlayerController controller;

    public VideoPlayerController$2(VideoPlayerController videoPlayerController) {
        controller = videoPlayerController;
    }

    /**
     * Each callback receives the window index and, where annotated, a media period id that may be
     * null.
     */
    @Override
    public final void a(int windowIndex, s.a_2 mediaPeriodId) {

    }

    @Override
    public final void b(int windowIndex, s.a_2 mediaPeriodId) {

    }

    @Override
    public final void a(int windowIndex, @Nullable s.a_2 mediaPeriodId, t.b_2 loadEventInfo, t.c_2 mediaLoadData) {

    }

    @Override
    public final void b(int windowIndex, @Nullable s.a_2 mediaPeriodId, t.b_2 loadEventInfo, t.c_2 mediaLoadData) {

    }

    @Override
    public final void c(int windowIndex, @Nullable s.a_2 mediaPeriodId, t.b_2 loadEventInfo, t.c_2 mediaLoadData) {

    }

    /**
     * Load errors and cancellations also arrive here and are discarded, so failures are not
     * reported through this object.
     */
    @Override
    public final void a(int windowIndex, @Nullable s.a_2 mediaPeriodId, t.b_2 loadEventInfo, t.c_2 mediaLoadData, IOException error, boolean wasCanceled) {

    }

    @Override
    public final void c(int windowIndex, s.a_2 mediaPeriodId) {

    }

    @Override
    public final void a(int windowIndex, s.a_2 mediaPeriodId, t.c_2 mediaLoadData) {

    }

    @Override
    public final void b(int windowIndex, @Nullable s.a_2 mediaPeriodId, t.c_2 mediaLoadData) {

    }
}
