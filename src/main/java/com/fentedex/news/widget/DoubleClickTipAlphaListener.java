/*
 * Animator update listener that copies each animated float into the tip view's scale field and
 * redraws the view. The animator must therefore produce float values.
 */
package com.fentedex.news.widget;

import android.animation.ValueAnimator;

final class DoubleClickTipAlphaListener implements ValueAnimator.AnimatorUpdateListener {

    private final DoubleClickTipView tipView;

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        tipView.scale = (float) animation.getAnimatedValue();
        tipView.invalidate();
    }

    DoubleClickTipAlphaListener(DoubleClickTipView tipView) {
        this.tipView = tipView;
    }
}
