/*
 * Runs two endless one-second animators only while attached, each handing this view to its own
 * update listener. onDraw draws a filled dot scaled by scale, and a stroked ring sized and faded
 * by circleProgress.
 */
package com.fentedex.news.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The "tap twice" hint: a dot that pulses while a ring around it fills, over and over, while the
 * view is shown.
 */
public class DoubleClickTipView extends View {
    /**
     * These are package-private so the update listeners can reach them; the defaults give a
     * full-size dot and a ring at its start.
     */
    float scale = 1f;
    float circleProgress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator pulse;
    private ValueAnimator ring;

    public DoubleClickTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        pulse = ValueAnimator.ofFloat(1f, 0.7f, 1f);
        pulse.addUpdateListener(new DoubleClickTipAlphaListener(this));
        ring = ValueAnimator.ofFloat(0f, 1f);
        ring.addUpdateListener(new DoubleClickTipSecondaryListener(this));
        // Equal durations keep the pulse and the ring in step on every repeat.
        for (ValueAnimator animator : new ValueAnimator[]{pulse, ring}) {
            animator.setDuration(1000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pulse.cancel();
        ring.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        paint.setStyle(Paint.Style.FILL);
        // Full alpha is restored because the ring pass lowers it on the shared paint.
        paint.setAlpha(255);
        canvas.drawCircle(cx, cy, radius * 0.4f * scale, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius * 0.1f);
        // With radius 50, progress 0 draws radius 25 fully opaque and progress 1 draws radius 47.5
        // fully transparent; the 5px stroke then reaches 50, the view's edge.
        paint.setAlpha((int) (255 * (1 - circleProgress)));
        canvas.drawCircle(cx, cy, radius * (0.5f + 0.45f * circleProgress), paint);
    }
}
