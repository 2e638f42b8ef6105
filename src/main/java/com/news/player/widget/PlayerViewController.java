/*
 * Declares the contract for a player view: setup with a player provider and callback, start and
 * release, back-press handling, and access to the player view, its event listener and its control
 * listener.
 */
package com.news.player.widget;

import com.news.player.control.listener.PlayerCallback;
import com.news.player.control.listener.PlayerControl;
import com.news.player.core.PlayerProvider;
import com.news.player.ui.view.controller.PlayerControlView2;

public interface PlayerViewController {

    void initialize(PlayerProvider playerProvider, PlayerCallback playCallback);

    void showOverlays();
    void start();
    void release();
    boolean handleBackPressed();

    BaseVideoView.PlaybackEventListener getEventListener();

    PlayerControlView2 getPlayerView();
    PlayerControl getPlayViewListener();
    void setVerticalFullScreen(boolean flag);


}
