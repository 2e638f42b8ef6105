/*
 * Shows one of three states in a vertical, centred column: a spinner, a text tip that may carry a
 * picture above it, or the pulsing network error picture with its tip. Each public state method
 * ends in show(), which sets the visibility of all three children and of the view itself, and
 * starts or clears the pulse. Because of that, the states never mix, and subclasses can build
 * their own states on these methods.
 */
package com.fentedex.news.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentedex.news.R;

/**
 * A page's own loading state: a spinner, a message (empty or failed), or the animated network
 * error picture.
 */
public class LoadingViewNew extends LinearLayout {
    public final ProgressBar progressView;
    public final TextView tipView;
    public final NetErrorView netErrorView;

    /**
     * The children are added as picture, spinner, tip, which is their top-to-bottom order, and a
     * new view starts in the loading state.
     */
    public LoadingViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        netErrorView = new NetErrorView(context);
        netErrorView.setImageResource(R.drawable.load_state_error);
        addView(netErrorView);
        progressView = new ProgressBar(context);
        addView(progressView);
        tipView = new TextView(context);
        tipView.setGravity(Gravity.CENTER);
        addView(tipView);
        showLoading();
    }

    /**
     * Makes the whole view visible first, so a view hidden with GONE comes back in any state; a
     * null tip hides the text view.
     */
    private void show(boolean progress, CharSequence tip, boolean netError) {
        setVisibility(View.VISIBLE);
        progressView.setVisibility(progress ? View.VISIBLE : View.GONE);
        tipView.setVisibility(tip != null ? View.VISIBLE : View.GONE);
        tipView.setText(tip);
        netErrorView.setVisibility(netError ? View.VISIBLE : View.GONE);
        if (netError) {
            netErrorView.start();
        } else {
            netErrorView.clearAnimation();
        }
    }

    public void showLoading() {
        show(true, null, false);
    }

    public void showMessage(String message) {
        // Clears a picture left by showEmpty(Drawable, String), which would otherwise stay above
        // the new message.
        tipView.setCompoundDrawables(null, null, null, null);
        show(false, message, false);
    }

    public void showEmpty(String message) {
        showMessage(message);
    }

    public void showEmpty(Drawable image, String message) {
        // setCompoundDrawables draws a drawable within its bounds, so without these it would have
        // zero size; a null image just removes the picture.
        if (image != null) {
            image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
        }
        tipView.setCompoundDrawables(null, image, null, null);
        show(false, message, false);
    }

    public void showError(String message) {
        tipView.setCompoundDrawables(null, null, null, null);
        show(false, message, true);
    }

    public void showError() {
        showError(getContext().getString(R.string.load_state_error));
    }

    /** A tap on the message or the picture, e.g. to retry. */
    public void setBaseOnClickListener(OnClickListener listener) {
        tipView.setOnClickListener(listener);
        netErrorView.setOnClickListener(listener);
    }

    /** The network error picture, pulsing while shown. */
    public static class NetErrorView extends AppCompatImageView {
        public NetErrorView(Context context) {
            super(context);
        }

        /**
         * Fades from full to 40% opacity over 700 ms and back, endlessly, so one full pulse takes
         * 1400 ms until clearAnimation() in show() stops it.
         */
        public void start() {
            AlphaAnimation pulse = new AlphaAnimation(1f, 0.4f);
            pulse.setDuration(700);
            pulse.setRepeatMode(Animation.REVERSE);
            pulse.setRepeatCount(Animation.INFINITE);
            startAnimation(pulse);
        }
    }
}
