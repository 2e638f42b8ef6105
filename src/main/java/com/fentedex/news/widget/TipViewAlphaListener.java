/*
 * Copies each animation frame's value into the tip view as both its stored fraction and its alpha,
 * then requests a redraw.
 */
package com.fentedex.news.widget;

final class TipViewAlphaListener implements android.animation.ValueAnimator.AnimatorUpdateListener {

    private final TipView tipView;

    TipViewAlphaListener(TipView tipView) {
        this.tipView = tipView;
    }

    public void onAnimationUpdate(android.animation.ValueAnimator animation) {
        // The cast requires an animator that produces Float values.
        tipView.animatedFraction = (Float)animation.getAnimatedValue();
        tipView.setAlpha(tipView.animatedFraction);
        tipView.invalidate();
    }
}
