package com.news.player.extractor;

import com.google.android.exoplayer2.Format;

/**
 * One playable stream of a video: its format (height, bitrate) and where it is served.
 */
public final class VideoStream {
    public final Format format;
    public final String url;

    /**
     * Made only within this package; the fields never change after that.
     */
    VideoStream(Format format, String url) {
        this.format = format;
        this.url = url;
    }
}
