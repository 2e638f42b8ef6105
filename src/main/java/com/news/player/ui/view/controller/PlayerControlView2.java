/*
 * Stacks three full-size children in the order they are added, so the control bar draws above the
 * overlay and the overlay above the surface. setPlayer binds the video surface and this view's
 * listener, and passes the same player on to the inner PlayControlView. The settings methods write
 * straight into the inner bar's fields. Touches and pause events only decide when to call the
 * bar's show or hideControls.
 */
package com.news.player.ui.view.controller;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

/**
 * The video surface, an overlay frame for the host's own layers, and the control bar on top. A
 * touch shows or hides the control bar; with auto show on, it also shows when playback pauses.
 */
public class PlayerControlView2 extends FrameLayout implements Player.EventListener {

    private final SurfaceView surfaceView;
    private final FrameLayout overlayFrameLayout;
    private final PlayControlView controller;
    @Nullable
    private Player player;
    private boolean controllerAutoShow = true;

    public PlayerControlView2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(context);
        overlayFrameLayout = new FrameLayout(context);
        // The inner bar gets this view's attrs and style.
        controller = new PlayControlView(context, attrs, defStyleAttr);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(overlayFrameLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Moves the player's output from one view to another; the new view takes the surface before
     * the old one lets it go, so playback goes on.
     */
    public static void switchTargetView(Player player, @Nullable PlayerControlView2 oldView,
                                        @Nullable PlayerControlView2 newView) {
        // With the same view on both sides, the next two steps would give it the player and then
        // take it away again.
        if (oldView == newView) {
            return;
        }
        if (newView != null) {
            newView.setPlayer(player);
        }
        if (oldView != null) {
            oldView.setPlayer(null);
        }
    }

    public void setPlayer(@Nullable Player player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(this);
            // The old player must release this surface before the field changes; otherwise it
            // keeps drawing into a view that no longer tracks it.
            this.player.clearVideoSurfaceView(surfaceView);
        }
        this.player = player;
        if (player != null) {
            player.setVideoSurfaceView(surfaceView);
            player.addListener(this);
        }
        // The bar follows every change. A change to null stops its progress loop.
        controller.setPlayer(player);
    }

    public final PlayControlView getPlayControlView() {
        return controller;
    }

    public final FrameLayout getOverlayFrameLayout() {
        return overlayFrameLayout;
    }

    public final void setControllerShowTimeoutMs(int showTimeoutMs) {
        // The new value is read on the next show(). It does not change a hide that is already
        // pending.
        controller.showTimeoutMs = showTimeoutMs;
    }

    public final void setControllerAutoShow(boolean controllerAutoShow) {
        this.controllerAutoShow = controllerAutoShow;
    }

    public final void setControllerVisibilityListener(PlayControlView.ControllerVisibilityListener listener) {
        controller.visibilityListener = listener;
    }

    public final void hideController() {
        controller.hideControls();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a player, every touch is passed on. With one, only ACTION_DOWN toggles the bar,
        // so a tap toggles it once, not again on each move and on the up.
        if (player == null || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        if (controller.getVisibility() == VISIBLE) {
            controller.hideControls();
        } else {
            controller.show();
        }
        // Consuming the down event keeps the rest of the gesture here.
        return true;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The bar shows when playback is paused or stopped with play not requested, but not in the
        // idle state. For example, a pause in STATE_READY shows it, while a stop to STATE_IDLE
        // does not.
        if (controllerAutoShow && !playWhenReady && playbackState != Player.STATE_IDLE) {
            controller.show();
        }
    }
}
