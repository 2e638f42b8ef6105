/*
 * Draws a horizontal bar: a round-capped track with a progress line on top, both as thick as the
 * view is high. setProgress stores a fraction and picks the progress color by whether it has
 * reached one half. setDirection picks the side the bar grows from. Both setters invalidate, so
 * onDraw uses the new values with the size saved in onSizeChanged.
 */
package com.fentedex.news.football.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.util.AttributeSet;
import android.view.View;

public class ProgressbarView extends View {

    // 355: the bar grows from the end side, 904: from the start side
    private int direction;
    /**
     * Cached from onSizeChanged; used as the bar length and as the stroke thickness.
     */
    private int width;
    private int height;

    private Paint paint;

    /**
     * Fraction of the free length to cover; 0 or less draws only the track.
     */
    private float progress;

    private int inactiveColor;
    private int activeColor;
    private int trackColor;
    /**
     * Switched between activeColor and inactiveColor by setProgress.
     */
    private int progressColor;

    /**
     * All three constructors set the same defaults: progress 0, direction 355 and the inactive
     * progress color.
     */
    public ProgressbarView(Context context) {
        super(context);

        activeColor = Color.parseColor("#ff2e43");
        inactiveColor = Color.parseColor("#6b6f77");
        progress = 0f;

        direction = 355;

        trackColor = Color.parseColor("#353a45");
        progressColor = inactiveColor;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public ProgressbarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        activeColor = Color.parseColor("#ff2e43");
        inactiveColor = Color.parseColor("#6b6f77");
        progress = 0f;

        direction = 355;

        trackColor = Color.parseColor("#353a45");
        progressColor = inactiveColor;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public ProgressbarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        activeColor = Color.parseColor("#ff2e43");
        inactiveColor = Color.parseColor("#6b6f77");
        progress = 0f;

        direction = 355;

        trackColor = Color.parseColor("#353a45");
        progressColor = inactiveColor;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setDirection(int direction) {
        this.direction = direction;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;
        height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw background
        paint.setColor(trackColor);
        paint.setStrokeWidth(height);
        // Insetting both ends by half the height lets the round caps, whose radius is half the
        // stroke, reach the view edges exactly.
        int start = height / 2;
        int stop = width - start;
        canvas.drawLine(start, height / 2, stop, height / 2, paint);

        if (progress > 0) {
            // draw progress
            int distance = width - height / 2 - height / 2;
            int x0 = height / 2;
            paint.setColor(progressColor);
            canvas.save();
            // Unrotated, the bar grows from the left, and a 180° turn about the center makes it
            // grow from the right. The turn happens for 355 in LTR and for 904 in RTL, so 355
            // grows from the end side and 904 from the start side in either direction. Any other
            // value grows from the left.
            if (direction == 355 && getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                canvas.rotate(180, width / 2, height / 2);
            }
            if (direction == 904 && getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                canvas.rotate(180, width / 2, height / 2);
            }
            canvas.drawLine(x0, height / 2, x0 + progress * distance, height / 2, paint);
            // Undoes the rotation so it does not carry into later drawing.
            canvas.restore();
        }
    }

    public void setProgress(@Size(max = 1L, min = 0L) float progress) {
        this.progress = progress;
        // The color switches at exactly 0.5: 0.49 keeps the inactive color, 0.5 uses the active
        // one.
        if (progress >= 0.5) {
            progressColor = activeColor;
        } else {
            progressColor = inactiveColor;
        }
        invalidate();
    }
}
