/*
 * Runnable that prepares the shared static player with the session playlist, resetting position
 * and state, seeks to the chosen item, then sets playWhenReady so playback begins once ready;
 * without a player it does nothing.
 */
package com.fentedex.news.listening.service;

/**
 * Immediately start a new playback.
 */

final class PlaybackStarter implements Runnable {
    private final AudioPlayerService.PlayerBinder session;
    private final int position;
    @Override
    public final void run() {
        if (AudioPlayerService.PlayerBinder.player != null) {
            AudioPlayerService.PlayerBinder.player.prepare(session.playlist, true, true);
            // An out-of-range position, such as 5 in a 3-item playlist, falls back to item 0 at 0
            // ms; a negative pendingSeekPosition starts the chosen item at 0 ms.
            if (position < session.playlist.getSize()) {
                if (session.pendingSeekPosition >= 0L) {
                    session.seekTo(position, session.pendingSeekPosition);
                } else {
                    session.seekTo(position, 0L);
                }
            } else {
                session.seekTo(0, 0L);
            }
            AudioPlayerService.PlayerBinder.player.setPlayWhenReady(true);
        }
    }
    PlaybackStarter(AudioPlayerService.PlayerBinder session, int position) {
        this.session = session;
        this.position = position;
    }
}
