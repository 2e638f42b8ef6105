/*
 * Applies each animated value of the holder's share animator as a uniform X and Y scale on the
 * share icon.
 */
package com.fentedex.news.vskit.adapter;

import android.animation.ValueAnimator;

final class ShareIconScaleListener implements ValueAnimator.AnimatorUpdateListener {

    final VskitVideoHolder holder;

    ShareIconScaleListener(VskitVideoHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs a float-valued animator; any other value type throws ClassCastException.
        float scale = ((Float) animation.getAnimatedValue()).floatValue();
        holder.shareIcon.setScaleX(scale);
        holder.shareIcon.setScaleY(scale);
    }
}
