/*
 * Declares the playback contract for listening to articles. Callers load a playlist or a single
 * article under a channel id, control it by seeking, pausing, resuming, skipping, reversing and
 * changing the play mode, and read state such as position, duration and the current article. It
 * exposes the underlying ExoPlayer Player with its Timeline, PlaybackParameters and Looper. It
 * accepts both ExoPlayer event listeners and the app's own PlayerListener.
 */
package com.fentedex.news.listening;

import android.os.Looper;
import android.support.annotation.Nullable;

import com.fentedex.news.data.ListArticle;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;

import java.util.List;

public interface ListeningPlayer {

    void loadPlaylist(String channelId, List<ListArticle> playlist);

    void updatePlaylist(String channelId, List<ListArticle> playlist, boolean autoPlay);

    void loadArticle(String channelId, ListArticle singleArticle);

    boolean hasAudioTitle();

    void setPlayMode(int playMode);

    void seekTo(int windowIndex, long positionMs);

    int getPlayMode();

    void reversePlaylist();

    Player getPlayer();

    void preparePlaylist();

    void pause();

    boolean skipToNext();

    boolean getPlayWhenReady();

    String getCurrentArticleId();

    String getLastErrorId();

    int getCurrentWindowIndex();

    void addPlayerListener(Player.EventListener listener);

    void seekToItem(int index);

    void removePlayerListener(Player.EventListener listener);

    void resume();

    void addListener(PlayerListener listener);

    void releasePlayer();

    boolean isActive();

    long getPosition();

    long getDuration();

    List<ListArticle> getPlaylist();

    /**
     * May return null, so callers must check the result before use.
     */
    @Nullable
    ListArticle getCurrentArticle();

    Looper getLooper();

    PlaybackParameters getPlaybackParameters();

    Timeline getTimeline();

    int getNotificationPlaybackState();

    boolean seekToArticle(String articleId);

    int getProgressPercent();

    int getPlaybackState();

    String getSourceId();
}
