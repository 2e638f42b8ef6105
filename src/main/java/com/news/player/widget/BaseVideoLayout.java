/*
 * Hosts a video player view with its overlay views and switches them between inline, fullscreen
 * and hint states. The constructor builds the player control view, puts the playing-hint bar
 * inside it, and stacks the gesture, preview and hint views in its overlay frame. The protected
 * show methods then choose which overlay is visible for loading, end, replay, error and network
 * hints. enterFullScreen moves the player view into the activity's content view and hides the
 * system UI; in landscape mode it also follows the accelerometer. exitFullScreen moves the view
 * back and restores the saved system UI flags; both methods need the activity field to be set
 * first.
 */
package com.news.player.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.exoplayer2.Player;
import com.news.player.R;
import com.news.player.control.PlayerConstants;
import com.news.player.control.listener.PlayerCallback;
import com.news.player.ui.view.controller.PlayControlView;
import com.news.player.ui.view.controller.PlayerControlView2;

/**
 * Subclasses drive what the user sees through the protected show methods, the fullscreen pair and
 * the gesture layout getters; the fullScreen flag ties back handling, focus changes and sensor
 * registration together.
 */
public abstract class BaseVideoLayout extends FrameLayout {

    protected Activity activity;
    protected PlayerControlView2 playerView;
    protected PlayControlView playControlView;
    protected PreviewView previewView;
    protected GestureControlView gestureView;
    protected HintControlView hintView;
    protected PlayingHintView playingHintView;
    private PlayerConstants gestureComponent;

    protected PlayerCallback playCallback;
    /**
     * verticalFullScreen picks portrait fullscreen with no sensor listener; inPlayerList is read
     * once from the XML attribute and decides whether the back and more views are shown outside
     * fullscreen.
     */
    private boolean verticalFullScreen, inPlayerList;
    boolean fullScreen;
    protected BaseVideoView.PlaybackEventListener eventListener;
    /**
     * Captured in enterFullScreen just before the immersive flags overwrite it, and written back
     * in exitFullScreen; it stays 0 until the first fullscreen entry.
     */
    private int savedSystemUiVisibility = 0;

    public BaseVideoLayout(@NonNull Context context) {
        this(context, null);
    }

    public BaseVideoLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // One params object is reused for both addView calls below, so the player view and the
        // playing-hint bar both fill their parents.
        FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );

        // Every child view gets the same attribute set, so each one reads its own styleable
        // entries (layout ids and the like) from this view's XML tag.
        playerView = new PlayerControlView2(getContext(), attrs, defStyleAttr);
        playControlView = playerView.getPlayControlView();
        hintView = new HintControlView(getContext(), attrs, defStyleAttr);
        gestureView = new GestureControlView(getContext(), attrs, defStyleAttr);
        playingHintView = new PlayingHintView(getContext(), attrs, defStyleAttr);
        previewView = new PreviewView(getContext(), attrs, defStyleAttr);

        // The playing-hint bar goes inside the player view rather than beside it, so it moves with
        // the player view when fullscreen reparents it.
        addView(playerView, flParams);
        playerView.addView(playingHintView, flParams);

        if(attrs != null) {
            TypedArray a = null;
            try {
                a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.BaseVideoView, 0, 0);
                // Without attributes the flag keeps its default of false, and the standalone
                // overlay layout is used.
                inPlayerList = a.getBoolean(R.styleable.BaseVideoView_player_in_list_flag, false);
            } finally {
                if (a != null) {
                    a.recycle();
                }
            }
        }

        // Passes a 2000 ms show timeout to the controller; resetPlayer and the hint methods still
        // hide it directly when they need it gone at once.
        playerView.setControllerShowTimeoutMs(2000);

        FrameLayout overlayFrameLayout = playerView.getOverlayFrameLayout();

        // Appending from the current child count keeps any existing overlay children underneath;
        // FrameLayout draws later children on top, so the hint view covers the preview, which
        // covers the gesture view. With one existing child, the indices used are 1, 2 and 3.
        int index = overlayFrameLayout.getChildCount();
        overlayFrameLayout.addView(gestureView, index);
        overlayFrameLayout.addView(previewView, ++index);
        overlayFrameLayout.addView(hintView, ++index);
        if(inPlayerList) {
            hideOverlays();
        } else {
            restoreOverlays();
        }
        // Starting state: the preview is shown and both hint layers are hidden until a show method
        // or a player changes them.
        setPreviewVisible(VISIBLE);
        hideHintView();
        hidePlayingHint();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The playing-hint bar listens to the controller's visibility so it can show itself only
        // while the controller is hidden.
        playerView.setControllerVisibilityListener(playingHintView);
        // Re-registers the accelerometer listener only for landscape fullscreen, matching the
        // unregister in onDetachedFromWindow; orientationListener exists only after a landscape
        // enterFullScreen.
        if (fullScreen && !verticalFullScreen && orientationListener != null && activity != null) {
            SensorManager sensorManager = (SensorManager)
                    activity.getSystemService(Activity.SENSOR_SERVICE);
            Sensor mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(orientationListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (orientationListener != null && activity != null) {
            SensorManager sensorManager = (SensorManager)
                    activity.getSystemService(Activity.SENSOR_SERVICE);
            sensorManager.unregisterListener(orientationListener);
        }
        super.onDetachedFromWindow();
    }

    /**
     * The title is pushed to both the controller bar and the preview so it shows before and during
     * playback.
     */
    public void setTitle(String title) {
        playControlView.setControlTitle(title);
        previewView.setTitle(title);
    }

    public PlayerControlView2 getPlayerView() {
        return playerView;
    }
    public void setVerticalFullScreen(boolean verticalFullScreen) {
        this.verticalFullScreen = verticalFullScreen;
    }
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * Returns true when the back press was consumed by leaving fullscreen, and false so the caller
     * can handle it otherwise.
     */
    public final boolean handleBackPressed() {
        if(fullScreen) {
            exitFullScreen();
            return true;
        }
        return false;
    }

    /**
     * Undoes enterFullScreen: it resets the overlay views for list or standalone mode, moves the
     * player view back into this layout, stops sensor rotation, forces portrait and restores the
     * system UI flags saved on entry.
     */
    protected final void exitFullScreen() {
        if(inPlayerList) {
            hideOverlays();
        } else {
            restoreOverlays();
        }
        ViewGroup.LayoutParams vp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup parent;
        // The player view still sits in the activity's content view here; Android throws if a view
        // that has a parent is added to another parent, so it must be removed first.
        if ((parent = (ViewGroup) playerView.getParent()) != null) {
            parent.removeView(playerView);
        }
        addView(playerView, vp);
        setFullScreen(false);

        // Unregisters even after a vertical fullscreen, where no listener was registered for this
        // entry.
        SensorManager sensorManager = (SensorManager)
                activity.getSystemService(Activity.SENSOR_SERVICE);
        sensorManager.unregisterListener(orientationListener);

        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Restores the value read just before enterFullScreen applied the immersive flags.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                savedSystemUiVisibility
        );
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Reapplies the fullscreen window flag and the same system UI flags as enterFullScreen
        // each time the window regains focus while in fullscreen.
        if (fullScreen && hasWindowFocus) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from KitKat on, so older releases get
            // the same set without it.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    private void setControlTopVisibility(int visiable) {
        if(playControlView != null) {
            playControlView.setControlTopVisibility(visiable);
        }
    }

    public ImageView getPreview() {
        return previewView.getPreView();
    }

    /**
     * The playing-hint bar ignores a null player, so passing null here detaches only the player
     * view; resetPlayer clears the bar by hand.
     */
    public void setPlayer(Player player) {
        playerView.setPlayer(player);
        if(playingHintView != null) {
            playingHintView.setPlayer(player);
        }
    }

    protected void setPreviewLayoutVisibility(int visibility) {
        previewView.setVisibility(visibility);
    }

    /**
     * Returns the layout to its idle look: the controller is hidden with auto-show off, all hint
     * layers and the gesture view are gone, pending progress and auto-hide runnables are
     * cancelled, the player is dropped and the preview is shown again.
     */
    public final void resetPlayer() {
        playerView.setControllerAutoShow(false);
        playerView.hideController();
        setHintLayoutVisibility(GONE);
        hideHintView();
        if(gestureView != null)
            gestureView.setVisibility(GONE);
        hidePlayingHint();
        // Done by hand before setPlayer(null) because PlayingHintView.setPlayer returns early on
        // null and would keep listening to the old player.
        if(playingHintView != null) {
            playingHintView.removeCallbacks(playingHintView.progressUpdater);
            if(playingHintView.player != null) {
                playingHintView.player.removeListener(playingHintView);
                playingHintView.player = null;
            }
        }
        playControlView.hideControls();
        playControlView.resetControls();
        // Removing these posted runnables stops a progress tick or an auto-hide from firing on the
        // reset controls.
        playControlView.removeCallbacks(playControlView.updateProgressAction);
        playControlView.removeCallbacks(playControlView.hideAction);
        setPlayer(null);
        setPreviewVisible(VISIBLE);
    }

    /**
     * Shows the hint view with only its loading layout visible, and keeps the controller hidden so
     * it cannot cover the hint.
     */
    protected final void showControls() {
        playerView.setControllerAutoShow(false);
        playerView.hideController();
        setHintLayoutVisibility(View.VISIBLE);
    }

    /**
     * Playback end: the preview and hints are cleared and controller auto-show is turned back on,
     * so the controller can appear over the last frame.
     */
    protected final void showEndState() {
        setPreviewVisible(GONE);
        setHintLayoutVisibility(GONE);
        hideHintView();
        playerView.setControllerAutoShow(true);
    }
    /**
     * Shows the replay hint, or the star-time layout when setStarTimes(true) was called, with the
     * controller hidden and auto-show off.
     */
    protected final void showReplayHint() {
        setPreviewVisible(GONE);
        setHintLayoutVisibility(GONE);
        hidePlayingHint();
        if(hintView != null) {
            playerView.setControllerAutoShow(false);
            playerView.hideController();
            hintView.setReplayVisiblity(View.VISIBLE);
        }
    }

    /**
     * Only stores the choice; it takes effect the next time showReplayHint runs.
     */
    public void setStarTimes(boolean starTimes) {
        hintView.setStarTimes(starTimes);
    }

    /**
     * Shows the error layout with the load-failure message and a retry label, and keeps the
     * controller hidden.
     */
    protected final void showLoadError() {
        setPreviewVisible(View.GONE);
        setHintLayoutVisibility(View.GONE);
        hidePlayingHint();
        if(hintView != null) {
            hintView.setErrorVisiblity(View.VISIBLE);
            hintView.errorText.setText(getContext().getString(R.string.exo_load_video_error));
            hintView.retryText.setText(getContext().getString(R.string.exo_retry));
            playerView.setControllerAutoShow(false);
            playerView.hideController();
        }
    }

    /**
     * Uses the same error layout as showLoadError, but hides the controller before changing the
     * other layers.
     */
    protected final void showCheckConnectError() {
        playerView.setControllerAutoShow(false);
        playerView.hideController();
        setPreviewVisible(View.GONE);
        setHintLayoutVisibility(View.GONE);
        hidePlayingHint();
        if(hintView != null) {
            hintView.setErrorVisiblity(View.VISIBLE);
            if(!TextUtils.isEmpty("")) {
                hintView.errorText.setText("");
            } else {
                hintView.errorText.setText(getContext().getString(R.string.exo_check_connect));
            }
            hintView.retryText.setText(getContext().getString(R.string.exo_retry));
        }
    }

    /**
     * Reports onPlayEnd to the listener before showing the network hint, so listeners treat
     * playback as stopped. isDisconnect picks between the Wi-Fi-lost text and the not-on-Wi-Fi
     * text, and the retry label becomes continue playing.
     */
    protected final void showWifiHint(boolean isDisconnect) {
        if(eventListener != null) {
            eventListener.onPlayEnd();
        }
        setPreviewVisible(View.GONE);
        setHintLayoutVisibility(View.GONE);
        hidePlayingHint();
        if(hintView != null) {
            hintView.setErrorVisiblity(View.VISIBLE);
            if(isDisconnect) {
                hintView.errorText.setText(getContext().getString(R.string.exo_wifi_disconnected_hint));
            } else {
                hintView.errorText.setText(getContext().getString(R.string.exo_not_wifi_hint));
            }
            hintView.retryText.setText(getContext().getString(R.string.exo_continue_playing));
        }
    }

    /**
     * List mode: back and more are hidden and the fullscreen button is shown on the controller;
     * restoreOverlays below sets the reverse for standalone use.
     */
    private void hideOverlays() {
        if(playControlView != null) {
            playControlView.backView.setVisibility(GONE);
            playControlView.moreView.setVisibility(GONE);
            playControlView.fullScreenButton.setVisibility(VISIBLE);
        }
        hintView.backView.setVisibility(GONE);
        hintView.moreView.setVisibility(GONE);
    }

    private void restoreOverlays() {
        if(playControlView != null) {
            playControlView.backView.setVisibility(VISIBLE);
            playControlView.moreView.setVisibility(VISIBLE);
            playControlView.fullScreenButton.setVisibility(GONE);
        }
        hintView.backView.setVisibility(VISIBLE);
        hintView.moreView.setVisibility(VISIBLE);
    }

    /**
     * Null-tolerant so it can run during construction; it accepts any View visibility constant.
     */
    public final void setPreviewVisible(int visible) {
        if(previewView != null) {
            previewView.setVisibility(visible);
        }
    }

    public final void hideHintView() {
        if(hintView != null) {
            hintView.setVisibility(View.GONE);
        }
    }
    /**
     * Showing makes loading the only visible sub-layout by hiding replay, error and star-time.
     * Hiding leaves those sub-layouts as they were, but they are not drawn because their parent
     * hint view is gone.
     */
    private void setHintLayoutVisibility(int visibility) {
        hintView.setVisibility(visibility);
        hintView.loadingLayout.setVisibility(visibility);
        if(visibility == VISIBLE) {
            hintView.replayLayout.setVisibility(GONE);
            hintView.errorLayout.setVisibility(GONE);
            hintView.starTimeLayout.setVisibility(GONE);
        }
    }

    private void hidePlayingHint() {
       if(playingHintView != null) {
           playingHintView.setVisibility(View.GONE);
       }
    }

    /**
     * Subclasses show and hide these gesture layouts while handling volume, seek and brightness
     * gestures.
     */
    protected View getGestureVolumeLayout() {
        return gestureView.getVolumeLayout();
    }

    protected View getGestureProgressLayout() {
        return gestureView.getProgressLayout();
    }

    protected View getGestureBrightnessLayout() {
        return gestureView.getBrightnessLayout();
    }


    public void setGestureComponent(PlayerConstants controlManager) {
        this.gestureComponent = controlManager;
    }

    public void setPlayCallback(PlayerCallback controlCallback) {
        this.playCallback = controlCallback;
    }

    public void setPreviewDuration(String previewDuration) {
        previewView.setPreviewDuration(previewDuration);
    }

    /**
     * Null until the first landscape enterFullScreen; each later landscape entry replaces it with
     * a new instance.
     */
    private OrientationListener orientationListener;

    /**
     * Overlay setup for fullscreen: back is shown and more is hidden on both the controller and
     * the hint view. The player view is then moved into the activity's android.R.id.content, so it
     * covers the window whatever the inline size of this layout.
     */
    protected final void enterFullScreen() {
        if(playControlView != null) {
            playControlView.backView.setVisibility(VISIBLE);
            playControlView.moreView.setVisibility(GONE);
            playControlView.fullScreenButton.setVisibility(VISIBLE);
        }
        hintView.moreView.setVisibility(GONE);
        hintView.backView.setVisibility(VISIBLE);
        // Vertical fullscreen stays in portrait and registers no sensor listener, so the device's
        // tilt never rotates it.
        if(verticalFullScreen) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ViewGroup content = (ViewGroup) activity.getWindow().findViewById(android.R.id.content);
            ViewGroup.LayoutParams vp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ViewGroup parent;
            if ((parent = (ViewGroup) playerView.getParent()) != null) {
                parent.removeView(playerView);
            }
            content.addView(playerView, vp);
            setFullScreen(true);

            // Enter fullscreen mode.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

            // Read before the next line overwrites it, so exitFullScreen can put the caller's
            // flags back.
            savedSystemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    flags
        );
        } else {
            ViewGroup content = (ViewGroup) activity.getWindow().findViewById(android.R.id.content);
            ViewGroup.LayoutParams vp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ViewGroup parent;
            if ((parent = (ViewGroup) playerView.getParent()) != null) {
                parent.removeView(playerView);
            }
            content.addView(playerView, vp);
            setFullScreen(true);

            // Enter fullscreen mode.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Landscape fullscreen starts in the standard landscape; the accelerometer listener
            // registered below may later flip it to reverse landscape.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

            savedSystemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    flags
            );
            SensorManager sensorManager = (SensorManager)
                    activity.getSystemService(Activity.SENSOR_SERVICE);
            Sensor mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // A new listener is created and registered on each landscape entry; exitFullScreen and
            // onDetachedFromWindow unregister whichever one the field holds.
            orientationListener = new OrientationListener();
            sensorManager.registerListener(orientationListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Chooses landscape or reverse landscape from the device's sideways tilt while in landscape
     * fullscreen.
     */
    public final class OrientationListener implements SensorEventListener {

        /**
         * Starting at 0 lets the first qualifying tilt rotate at once, since the current time is
         * far more than 1500 ms past 0.
         */
        long lastRotateTime = 0;

        @Override
        public final void onSensorChanged(SensorEvent event) {
            // sensor values
            float y = event.values[1];
            float x = event.values[0];
            float z = event.values[2];

            // follow a strong sideways tilt, at most once every 1.5 s
            if ((x < -9 || x > 9) && System.currentTimeMillis() - lastRotateTime > 1500) {
                // Accelerometer x is in m/s² along the screen's short axis, and gravity is about
                // 9.8, so |x| > 9 means the device is held almost on its side. For example, x =
                // 9.5 with 2000 ms since the last rotation requests LANDSCAPE, and x = -9.5
                // requests REVERSE_LANDSCAPE.
                if(x > 0) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
                // Stamping the time blocks further rotation requests for the next 1500 ms, so an
                // event stream hovering near the threshold cannot flip the screen back and forth.
                lastRotateTime = System.currentTimeMillis();
            }
        }

        @Override
        public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

}
