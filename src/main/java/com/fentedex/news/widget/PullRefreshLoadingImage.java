/*
 * Spins the image about its centre while loading. startLoading replaces any running animation with
 * a new endless turn, and stopLoading clears it.
 */
package com.fentedex.news.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * The spinner of the pull-to-refresh header and the load-more footer: turns while loading.
 */
public class PullRefreshLoadingImage extends AppCompatImageView {

    public PullRefreshLoadingImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startLoading() {
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(800);
        rotate.setRepeatCount(Animation.INFINITE);
        // The linear interpolator keeps the speed even, one turn per 800 ms, with no slow-down at
        // each repeat.
        rotate.setInterpolator(new LinearInterpolator());
        startAnimation(rotate);
    }

    public void stopLoading() {
        clearAnimation();
    }
}
