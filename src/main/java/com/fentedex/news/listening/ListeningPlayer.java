package com.fentedex.news.listening;

import android.os.Looper;
import android.support.annotation.Nullable;

import com.fentedex.news.data.ListArticle;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;

import java.util.List;

public interface ListeningPlayer {

    void playList(String channelId, List<ListArticle> playlist);

    void playListAutoPlay(String channelId, List<ListArticle> playlist, boolean autoPlay);

    void playArticle(String channelId, ListArticle singleArticle);

    boolean isPlaying();

    void setCurrentIndex(int currentIndex);

    void seekTo(int windowIndex, long positionMs);

    int getCurrentIndex();

    void pause();

    Player getPlayer();

    void play();

    void stop();

    boolean isPrepared();

    boolean isBuffering();

    String getCurrentArticleId();

    String getCurrentTitle();

    int getPlaylistSize();

    void addPlayerListener(Player.EventListener listener);

    void setRepeatMode(int repeatMode);

    void removePlayerListener(Player.EventListener listener);

    void release();

    void addListener(PlayerListener listener);

    void skipNext();

    boolean hasNext();

    long getPosition();

    long getDuration();

    List<ListArticle> getPlaylist();

    @Nullable
    ListArticle getCurrentArticle();

    Looper getLooper();

    PlaybackParameters getRenderer();

    Timeline getTrackSelector();

    int getAudioSessionId();

    boolean isCurrent(String articleId);

    int getPlaybackState();

    int getBufferedPercent();

    String getStatusText();
}
