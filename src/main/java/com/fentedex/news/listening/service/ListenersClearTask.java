/*
 * Runnable that first tells every still-live PlayerListener in the binder's callbacks that
 * playback changed, then empties that collection, detaches the binder's playerListener from the
 * shared static player if one exists, and clears the PlaylistCache.
 */
package com.fentedex.news.listening.service;

import com.fentedex.news.listening.PlayerListener;
import com.fentedex.news.listening.player.PlaylistCache;

import java.lang.ref.WeakReference;

/**
 * Iterate through the callbacks and notify the PlayerListeners and remove them
 */

final class ListenersClearTask implements Runnable {
    private final AudioPlayerService.PlayerBinder.PlaybackSessionCleaner outer;
    @Override
    public final void run() {
        for (Object ref : outer.binder.callbacks) {
            // Entries are weak references; a listener already collected yields null and is
            // skipped.
            PlayerListener callback = ((WeakReference<PlayerListener>) ref).get();
            if (callback != null) {
                callback.onPlaybackChanged();
            }
        }
        outer.binder.callbacks.clear();
        if (AudioPlayerService.PlayerBinder.player != null) {
            AudioPlayerService.PlayerBinder.player.removeListener(outer.binder.playerListener);
        }
        PlaylistCache.getInstance().clear();
    }
    ListenersClearTask(AudioPlayerService.PlayerBinder.PlaybackSessionCleaner outer) {
        this.outer = outer;
    }
}
