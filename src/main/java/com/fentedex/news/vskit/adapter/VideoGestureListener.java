/*
 * Turns gestures on the player view into actions: a double tap likes the video, a single tap
 * toggles pause, and a down event goes to VskitTouchHelper while it is active.
 */
package com.fentedex.news.vskit.adapter;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.news.vskit.widget.VskitTouchHelper;

final class VideoGestureListener extends GestureDetector.SimpleOnGestureListener {

    final VskitVideoHolder holder;

    VideoGestureListener(VskitVideoHolder holder) {
        this.holder = holder;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent event) {
        // A double tap only ever likes and never unlikes. Calling the button's own onClick runs
        // the same path as a tap, so its like listener sends the request.
        if (!holder.likeButton.isLiked()) {
            holder.likeButton.onClick(holder.likeButton);
        }
        return super.onDoubleTap(event);
    }

    @Override
    public final boolean onDown(MotionEvent event) {
        if (VskitTouchHelper.isActive()) {
            VskitTouchHelper.handleDown(event, (ViewGroup) holder.itemView);
            // Returning true claims the gesture for the helper while it is active.
            return true;
        } else {
            return super.onDown(event);
        }
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent event) {
        // The pause icon's visibility stands in for the play state: GONE means playing, so the tap
        // pauses the player and shows the icon.
        if (holder.pauseIcon.getVisibility() == View.GONE) {
            holder.pauseIcon.setVisibility(View.VISIBLE);
            holder.player.pause();
        } else {
            holder.pauseIcon.setVisibility(View.GONE);
            holder.player.play();
        }

        return super.onSingleTapConfirmed(event);
    }
}
