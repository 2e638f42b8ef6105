/*
 * Process-wide facade over one VideoPresenter that the UI calls to play, pause, resume, stop and
 * handle back presses. getInstance builds the singleton and its presenter on first use. destroy
 * releases the player, unregisters the presenter's connectivity receiver and clears the singleton,
 * so the next getInstance starts fresh. Calls that need the presenter do nothing once it is null.
 */
package com.news.player.core;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.news.player.widget.BaseVideoView;

public class PlayerManager {

    @Nullable
    public VideoPresenter presenter;
    private static PlayerManager instance;
    /**
     * When false, the next pause() skips pausing; pause() always sets it back to true, so
     * disableAutoPlay affects exactly one call.
     */
    private boolean enabled = true;

    private PlayerManager(Application application) {
        presenter = new VideoPresenter(application);
    }

    @NonNull
    public static PlayerManager getInstance(Application application) {
        // The application argument only matters on the first call; later calls return the existing
        // instance.
        if (instance == null) {
            synchronized (PlayerManager.class) {
                if (instance == null) {
                    instance = new PlayerManager(application);
                }
            }
        }
        return instance;
    }

    @Nullable
    public static PlayerManager peekInstance() {
        // Returns null before the first getInstance or after destroy, without creating anything.
        return instance;
    }

    public final void pause() {
        if (this.presenter != null && enabled) {
            VideoPresenter presenter = this.presenter;
            if (presenter.urlTask != null) {
                presenter.urlTask.cancel(true);
            }
            //仅在非空闲、非结束且准备播放时暂停
            if (presenter.player != null && presenter.player.getPlaybackState() != 4 && presenter.player.getPlaybackState() != 1
                    && presenter.player.getPlayWhenReady()) {
                // Reached only outside the ended (4) and idle (1) states and while playWhenReady
                // is set, so paused marks real playback that resume() will restart.
                presenter.paused = true;
                presenter.player.setPlayWhenReady(false);
                // Progress is saved while the player still holds the current position and before
                // the view is updated.
                presenter.recordProgress();
                presenter.handlePlayerState(false, presenter.player.getPlaybackState());
            }
        }
        enabled = true;
    }

    public final void stop() {
        if (presenter != null) {
            presenter.stop();
        }
    }

    public final void resume() {
        if (presenter != null) {
            presenter.resume();
        }
    }

    public final void destroy() {
        if (this.presenter != null) {
            VideoPresenter presenter = this.presenter;
            presenter.pendingResume = false;
            presenter.recordProgress();

            if (presenter.receiver != null) {
                // unregisterReceiver throws if the receiver is not registered; either way the
                // reference is dropped so it is not unregistered twice.
                try {
                    presenter.app.unregisterReceiver(presenter.receiver);
                    presenter.receiver = null;
                } catch (Exception ignore) {
                    presenter.receiver = null;
                }
            }

            if (presenter.playerView != null) {
                presenter.playerView.showOverlays();
            }
            if (presenter.player != null) {
                presenter.player.release();
            }
            presenter.playViewCallback = null;
            this.presenter = null;
            // Clearing the static instance lets getInstance build a new presenter and player.
            instance = null;
        }
    }

    public final void play(String type, String url, BaseVideoView playerView) {
        if (presenter != null) {
            // The same view means the media is already attached, so only playback resumes;
            // playVideo below always runs the presenter's full play logic.
            if (presenter.playerView == playerView) {
                presenter.resume();
            } else {
                presenter.play(type, url, playerView);
            }
        }
    }

    public final void playVideo(String type, String urlOrVid, BaseVideoView playerView) {
        if (presenter != null) {
            presenter.play(type, urlOrVid, playerView);
        }
    }

    public final boolean handleBackPressed() {
        if (presenter != null) {
            // True when the player view took the back press, leaving full screen.
            return presenter.playerView != null && presenter.playerView.handleBackPressed();
        }
        return false;
    }

    public final void disableAutoPlay() {
        enabled = false;
    }

    public final void setAllowMobile(boolean allowMobile) {
        if (presenter != null) {
            presenter.allowMobile = allowMobile;
        }
    }
}
