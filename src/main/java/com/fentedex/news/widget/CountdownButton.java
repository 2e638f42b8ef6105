/*
 * Wraps a ProgressButtonNew that shows the label and forwards click listeners to it.
 * startCountdown disables it and appends the seconds left on each tick. The timer's finish
 * re-enters startCountdown(0) to restore the label and enable it.
 */
package com.fentedex.news.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The "resend code" button: after a send it counts the seconds down and takes no taps until the
 * count ends; a count of 0 ends it at once.
 */
public class CountdownButton extends FrameLayout {
    public final ProgressButtonNew progressButton;
    private CharSequence text;
    private CountDownTimer timer;

    public CountdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressButton = new ProgressButtonNew(context);
        addView(progressButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setText(int resId) {
        text = getContext().getText(resId);
        progressButton.setText(text);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        progressButton.setOnClickListener(listener);
    }

    public void startCountdown(int seconds) {
        if (timer != null) {
            // Cancelling first means a repeated start restarts the count instead of running two
            // timers.
            timer.cancel();
        }
        if (seconds <= 0) {
            progressButton.setText(text);
            progressButton.setEnabled(true);
            return;
        }
        progressButton.setEnabled(false);
        timer = new CountDownTimer(seconds * 1000L, 1000L) {
            @Override
            public void onTick(long left) {
                // Rounds up, so 4001 ms left gives (4001 + 999) / 1000 = 5s, and 0s never shows
                // while time remains.
                progressButton.setText(text + " (" + (left + 999) / 1000 + "s)");
            }

            @Override
            public void onFinish() {
                startCountdown(0);
            }
        }.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            // Stops the ticks once the view leaves the window.
            timer.cancel();
        }
    }
}
