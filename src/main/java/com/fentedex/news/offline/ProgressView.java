/*
 * Draws a circular progress indicator: a small filled square at the center, a thin full-circle
 * track, and a thicker arc whose sweep follows the progress fraction. The geometry is built in
 * onSizeChanged and drawn around the view's center in onDraw, and setProgress stores the fraction
 * and asks for a redraw.
 */
package com.fentedex.news.offline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.fentedex.news.util2.DimenUtils;

public class ProgressView extends View {
    private Paint progressPaint = new Paint();
    private Paint trackPaint = new Paint();
    private Paint fillPaint = new Paint();
    /**
     * Fraction of the full circle from 0 to 1; the fragment passes completed channels divided by
     * total channels.
     */
    private float progress;
    private RectF progressRect;
    private RectF trackRect;
    /**
     * Square reaching 3dp on each side of the center, so 6dp wide, drawn as the center mark.
     */
    private final RectF backgroundRect;
    private int viewWidth;
    private int viewHeight;

    public ProgressView(@NonNull Context context) {
        this(context, null);
    }

    public ProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.progressPaint.setStyle(Paint.Style.STROKE);
        this.progressPaint.setColor(Color.parseColor("#ff3a4f"));
        this.progressPaint.setAntiAlias(true);
        this.progressPaint.setStrokeWidth(3.0F);
        this.trackPaint.setColor(Color.parseColor("#9ca0ab"));
        this.trackPaint.setAntiAlias(true);
        this.trackPaint.setStrokeWidth(1.0F);
        this.trackPaint.setStyle(Paint.Style.STROKE);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(Color.parseColor("#ff3a4f"));
        this.fillPaint.setAntiAlias(true);
        int size = DimenUtils.dpToPx(this.getContext(), 3);
        this.backgroundRect = new RectF(-size, -size, size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        // The radius comes from the width alone, less one pixel; a view 48 px wide gives a radius
        // of 23 px.
        int radius = w / 2 - 1;
        this.progressRect = new RectF(-radius, -radius, radius, radius);
        this.trackRect = new RectF(-radius, -radius, radius, radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Moving the origin to the center lets every shape use rectangles centered on the origin.
        canvas.translate(this.viewWidth / 2, this.viewHeight / 2);
        canvas.drawRect(this.backgroundRect, this.fillPaint);
        canvas.drawArc(this.trackRect, 0.0F, -360.0F, false, this.trackPaint);
        // The arc starts at -90 degrees, the top, and sweeps clockwise; a progress of 0.5 gives a
        // 180-degree half circle ending at the bottom.
        canvas.drawArc(this.progressRect, -90.0F, this.progress * 360.0F, false, this.progressPaint);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        this.invalidate();
    }
}
