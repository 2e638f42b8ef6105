/*
 * Rounded horizontal bar for a vote share. A light track fills the width, and a gradient bar with
 * round ends grows over it in proportion to progress, from the right in right-to-left layouts and
 * from the left otherwise. setProgress clamps its value to 0..1 and redraws. setIsSelected
 * switches the gradient between the two preset colours and a single unselected colour. Both paints
 * are configured again on each draw from the current size.
 */
package com.fentedex.news.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.support.v4.math.MathUtils;
import android.util.AttributeSet;
import android.view.View;

public class VoteProgressView extends View {

    private Paint trackPaint;
    private Paint progressPaint;
    private float progress;
    private final int primaryColor = Color.parseColor("#ff3a4f");
    private final int secondaryColor = Color.parseColor("#faa552");
    private int startColor = primaryColor;
    private int endColor = secondaryColor;
    private int trackColor = Color.parseColor("#f6f7fa");
    private int unselectedColor = Color.parseColor("#9ca0ab");

    public VoteProgressView(Context context) {
        this(context, null);
    }

    public VoteProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoteProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is as thick as the view and has round caps, so line ends sit half the height
        // in from each edge to keep the caps inside the view. The track runs from h/2 to w - h/2.
        trackPaint.setStrokeWidth(getHeight());
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(trackColor);
        canvas.drawLine(getHeight() / 2,
                getHeight() / 2,
                getHeight() / 2 + getWidth() - getHeight(),
                getHeight() / 2, trackPaint);
        // At zero progress only the track is drawn.
        if (progress <= 0) {
            return;
        }
        final int radius = getHeight() / 2;
        // w2 is the length the bar's straight part can cover. Width 200 and height 20 give a
        // radius of 10 and w2 of 180, so progress 0.5 draws from x 10 to 100.
        final int w2 = getWidth() - getHeight();

        progressPaint.setStrokeWidth(getHeight());
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        // The mirrored bar starts at width - radius and extends left, with endColor at the right
        // edge and startColor at the bar's outer end.
        if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            progressPaint.setShader(new LinearGradient(
                    getWidth(), 0,
                    getWidth() - getHeight() - w2 * progress, 0,
                    endColor, startColor, Shader.TileMode.CLAMP));
            canvas.drawLine(getWidth() - radius,
                    radius,
                    getWidth() - radius - w2 * progress,
                    radius, progressPaint);
        } else {
            // The gradient runs from endColor at x 0 to startColor at the bar's outer end, so the
            // colours stretch with the progress.
            progressPaint.setShader(new LinearGradient(
                    0, 0,
                    getHeight() + w2 * progress, 0,
                    endColor, startColor, Shader.TileMode.CLAMP));
            canvas.drawLine(radius,
                    radius,
                    radius + w2 * progress,
                    radius, progressPaint);
        }
    }

    @Keep
    public void setProgress(@Size(max = 1L, min = 0L) float progress) {
        // The clamp keeps the bar within the track for any input. @Keep stops code shrinking from
        // removing or renaming this setter.
        this.progress = MathUtils.clamp(progress, 0, 1);
        invalidate();
    }

    /**
     * Changes only the gradient colours, which the redraw then applies.
     */
    public void setIsSelected(boolean selected) {
        if (selected) {
            startColor = primaryColor;
            endColor = secondaryColor;
        } else {
            startColor = unselectedColor;
            endColor = unselectedColor;
        }
        invalidate();
    }

}
