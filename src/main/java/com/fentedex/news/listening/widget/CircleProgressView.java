/*
 * Draws a circular progress ring: a thin light-grey full circle as the track, with a round-capped
 * gradient arc over it whose sweep is proportional to a progress value from 0 to 100. The arc's
 * stroke width comes from the view's styled attributes, defaulting to 10dp. The arc bounds and
 * gradient shader are built only in onSizeChanged, so onDraw depends on a size having been set
 * first. setProgress can be called from any thread and triggers a redraw on the main thread.
 */
package com.fentedex.news.listening.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.fentedex.common.util.DensityUtils;
import com.fentedex.news.AppResources;
import com.fentedex.news.util2.DimenUtils;
import com.transsnet.news.more.common.R;

public class CircleProgressView extends View {

    private Paint progressPaint;
    private Paint backgroundPaint;
    /**
     * Percentage from 0 to 100, kept as a float so the sweep division in onDraw is not integer
     * division.
     */
    private float progress = 0;
    private RectF bounds;
    private int viewWidth;
    private int viewHeight;
    private float strokeWidth;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 0 of the styleable is read as the stroke width, falling back to 10dp when the
        // attribute is absent.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                AppResources.Styleable.CircleProgressView, defStyleAttr, 0);
        strokeWidth = typedArray.getDimension(0,
                DimenUtils.dp2px(getContext(), 10.0F));
        typedArray.recycle();
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 1));
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(Color.parseColor("#eeeeee"));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track radius is half the inset bounds width, so the grey circle runs along the
        // centre line of the progress stroke.
        canvas.drawCircle(viewWidth / 2.0F, viewHeight / 2.0F, bounds.width() / 2, backgroundPaint);
        // Rotating by -90 degrees about the centre moves angle 0 from three o'clock to twelve
        // o'clock, so the arc grows clockwise from the top.
        canvas.rotate(-90f, viewWidth / 2.0F, viewHeight / 2.0F);
        // The sweep is 3.6 degrees per percent; progress 25 gives a 90-degree arc.
        canvas.drawArc(bounds, 0f, 360 * (progress / 100), false, progressPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        bounds = new RectF(0, 0, viewWidth, viewHeight);
        // Insetting by half the stroke keeps the whole stroke inside the view; a 100px view with a
        // 10px stroke gives bounds from 5 to 95.
        bounds.inset(strokeWidth / 2, strokeWidth / 2);
        // The gradient runs from the begin colour to the end colour over 98% of the circle, then
        // returns to the begin colour in the last 2%, so both ends of the sweep match.
        int[] colors = new int[]{
                getContext().getResources().getColor(R.color.audio_player_progress_begin_color),
                getContext().getResources().getColor(R.color.audio_player_progress_end_color),
                getContext().getResources().getColor(R.color.audio_player_progress_begin_color),
        };
        SweepGradient sweepGradient = new SweepGradient(bounds.centerX(), bounds.centerY(),
                colors,
                new float[]{0.00f, 0.98f, 1.0f});
        progressPaint.setShader(sweepGradient);
    }

    /**
     * Negative values throw, and values above 100 are clamped to 100.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress should not be less than 0");
        }
        this.progress = progress > 100 ? 100 : progress;
        // invalidate is only valid on the main thread, so calls from other threads use
        // postInvalidate instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }
}
