/*
 * Forwards playback progress to the AudioPlayerView as a whole percentage; for example, 30,000 of
 * 120,000 gives 0.25 * 100 = 25.
 */
package com.fentedex.news.listening.widget;

import com.fentedex.news.listening.ProgressCallback;

final class AudioPlayerProgressListener implements ProgressCallback {
    private final AudioPlayerView playerView;

    AudioPlayerProgressListener(AudioPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onProgress(long currentPosition, long totalDuration) {
        playerView.setProgress((int) (currentPosition * 1.0 / totalDuration * 100));
    }
}
