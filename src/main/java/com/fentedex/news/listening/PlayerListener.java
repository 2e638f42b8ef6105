/*
 * Callback with a single method for being told that playback changed.
 */
package com.fentedex.news.listening;

public interface PlayerListener {

    void onPlaybackChanged();

}
