/*
 * A video view that turns clicks on its overlay buttons into requests to the application-wide
 * PlayerManager and its current VideoPresenter, keyed by the ids from setVideoInfo. setActivity
 * must come first: most handlers do nothing without an activity, and start and release use it
 * unguarded. Each click first notifies the optional ControlListener and then acts. The
 * PlayerControl from getPlayViewListener maps player commands onto overlay states of the layout.
 * isCurrentPlayer and hidePlayingHint compare this view or its ids with what the presenter holds.
 */
package com.news.player.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.news.player.R;
import com.news.player.control.listener.PlayerCallback;
import com.news.player.control.listener.PlayerControl;
import com.news.player.core.PlayerManager;
import com.news.player.core.PlayerProvider;
import com.news.player.core.VideoPresenter;

public class BaseVideoView extends BaseVideoLayout implements PlayerViewController {
    private String videoId;
    private String channelId;

    /**
     * One listener serves all seven buttons wired in the constructor and dispatches on the view
     * id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.exo_full_screen) {
                // Toggles: entering full screen needs an activity, leaving does not.
                if (fullScreen) {
                    exitFullScreen();
                } else if (activity != null) {
                    enterFullScreen();
                }
            } else if (id == R.id.exo_control_back || id == R.id.exo_hint_back) {
                // Back leaves full screen first and closes the activity only from the normal
                // layout.
                if (fullScreen) {
                    exitFullScreen();
                } else if (activity != null) {
                    activity.onBackPressed();
                }
            } else if (id == R.id.exo_preview_play || id == R.id.exo_preview_img) {
                if (activity == null) {
                    return;
                }

                if (controlListener != null) {
                    controlListener.onPreviewClick();
                }

                // Plays this view's ids through the shared manager, with this view passed as the
                // target.
                PlayerManager ins = PlayerManager.getInstance(activity.getApplication());
                ins.playVideo(channelId, videoId, BaseVideoView.this);

            } else if (id == R.id.exo_replay_txt) {

                if (controlListener != null) {
                    controlListener.onReplay();
                }

                // The replay hint is hidden before playCallback runs.
                hintView.setReplayVisiblity(GONE);

                if (playCallback != null) {
                    playCallback.onEvent();
                }
            } else if (id == R.id.exo_error_continue_retry) {
                if (controlListener != null) {
                    controlListener.onRetryClick();
                }

                if (activity == null) {
                    return;
                }

                PlayerManager ins = PlayerManager.getInstance(activity.getApplication());
                // Retry needs an existing presenter, which is stopped and then asked to play this
                // view's ids again.
                if (ins.presenter != null) {
                    VideoPresenter presenter = ins.presenter;
                    presenter.stop();
                    presenter.play(channelId, videoId, BaseVideoView.this);
                }
            }
        }
    };
    ControlListener controlListener;

    public BaseVideoView(@NonNull Context context) {
        this(context, null);
    }

    public BaseVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        hintView.findViewById(R.id.exo_hint_back).setOnClickListener(clickListener);
        playControlView.findViewById(R.id.exo_full_screen).setOnClickListener(clickListener);
        playControlView.findViewById(R.id.exo_control_back).setOnClickListener(clickListener);
        previewView.findViewById(R.id.exo_preview_play).setOnClickListener(clickListener);
        previewView.findViewById(R.id.exo_preview_img).setOnClickListener(clickListener);
        hintView.findViewById(R.id.exo_replay_txt).setOnClickListener(clickListener);
        hintView.findViewById(R.id.exo_error_continue_retry).setOnClickListener(clickListener);
        // Close requests from the control bar reach controlListener through ViewControlAdapter.
        playControlView.setListener(new ViewControlAdapter(this));
    }

    public final void setVideoInfo(@NonNull String vid, String cid) {
        this.videoId = vid;
        this.channelId = cid;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public PlayerControl getPlayViewListener() {
        return new PlayViewAdapter();
    }

    /**
     * Starts playback of this view's video through PlayerManager, like a preview click but without
     * notifying controlListener.
     */
    public final void hideOverlays() {
        if (activity == null) {
            return;
        }

        final PlayerManager mPlayerManager = PlayerManager.getInstance(activity.getApplication());
        mPlayerManager.playVideo(channelId, videoId, this);
    }

    /**
     * Maps each command to an overlay of the base layout: play shows the connection check error,
     * setMuted the Wi-Fi hint, pause the end state, resume the load error, stop the replay hint
     * and release the controls.
     */
    private final class PlayViewAdapter implements PlayerControl {

        @Override
        public final void play() {
            showCheckConnectError();
        }

        @Override
        public final void setMuted(boolean useCellular) {
            showWifiHint(useCellular);
        }


        @Override
        public final void pause() {
            showEndState();
        }

        @Override
        public final void resume() {
            showLoadError();
        }

        @Override
        public final void stop() {
            showReplayHint();
        }

        @Override
        public final void release() {
            showControls();
        }

    }

    public void setListener(ControlListener listener) {
        this.controlListener = listener;
    }

    @Override
    public final void initialize(PlayerProvider provider, PlayerCallback playCallback) {
        setPlayCallback(playCallback);
        setPlayer(provider.getPlayer());
    }

    @Override
    public final void showOverlays() {
        resetPlayer();
    }

    public final void hidePlayingHint() {
        // Acts only outside full screen, and stops the presenter when it is playing this view's
        // video.
        if (!fullScreen) {
            if (activity == null) return;

            PlayerManager manager = PlayerManager.getInstance(activity.getApplication());
            String cid = this.channelId;
            String vid = this.videoId;
            if (manager.presenter != null) {
                VideoPresenter presenter = manager.presenter;
                // channel "202" tracks its playing video separately
                if (TextUtils.equals("202", cid) && TextUtils.equals(vid, presenter.vid)) {
                    presenter.stop();
                    return;
                }
                if (TextUtils.equals(vid, presenter.url)) {
                    presenter.stop();
                }
            }
        }
    }

    @Override
    public PlaybackEventListener getEventListener() {
        return eventListener;
    }

    @Override
    public final void start() {
        // Requires setActivity first: unlike the click handlers, this has no null check.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public final void release() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public final boolean isCurrentPlayer() {
        if (activity == null) {
            return false;
        }

        final PlayerManager mPlayerManager =
                PlayerManager.getInstance(activity.getApplication());
        if (mPlayerManager.presenter != null) {
            // Identity check: true only when the presenter holds this very instance as its
            // playerView.
            return this == mPlayerManager.presenter.playerView;
        }
        return false;
    }

    public void setEventListener(PlaybackEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public interface PlaybackEventListener {
        void onPlayStart();

        void onSizeChanged(int vw, int vh);

        void onPositionChanged(long bufferedPosition);

        void onProgressUpdate(long position, long duration);

        void onPlayEnd();

        void onSeek(long position);

        void onBuffering();
    }

    public interface ControlListener {
        void onReplay();
        void onPreviewClick();
        void onRetryClick();
        void onCloseRequested();
    }
}
