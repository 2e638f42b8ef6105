/*
 * Animator update listener that stores each animated float in the tip view's circleProgress field
 * and calls invalidate, so the next draw picks up the new value.
 */
package com.fentedex.news.widget;

import android.animation.ValueAnimator;

final class DoubleClickTipSecondaryListener implements ValueAnimator.AnimatorUpdateListener {

    private final DoubleClickTipView tipView;

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        tipView.circleProgress = (float) animation.getAnimatedValue();
        tipView.invalidate();
    }

    DoubleClickTipSecondaryListener(DoubleClickTipView tipView) {
        this.tipView = tipView;
    }
}
