/*
 * Draws its image clipped to the largest centred circle, then paints an optional border ring and a
 * badge dot on top; the setters only store state and invalidate, and all drawing happens in
 * onDraw.
 */
package com.fentedex.news.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image shown in a circle (avatars, logos), with an optional border ring.
 */
public class CircleImageView extends AppCompatImageView {
    private final Path clip = new Path();
    /**
     * The stroke is white by default, set in the constructor; setBorderColor replaces it.
     */
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderWidth;
    private final Paint vipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isVip;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        borderPaint.setColor(borderColor);
        invalidate();
    }

    // VIP publishers get a gold badge dot at the lower right of the avatar.
    public void setIsVip(boolean isVip) {
        this.isVip = isVip;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The smaller half-side keeps the circle inside a non-square view; e.g. 100x80 gives
        // radius 40.
        float radius = Math.min(cx, cy);
        clip.reset();
        clip.addCircle(cx, cy, radius, Path.Direction.CW);
        // Save and restore confine the clip to the image, so the border and badge are drawn
        // outside it.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        if (borderWidth > 0) {
            // Insetting by half the stroke keeps the ring inside the circle: radius 50 with border
            // 4 draws at 48, covering 46 to 50.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
        if (isVip) {
            vipPaint.setColor(0xFFFFB300);
            // The centre sits 0.7 radius right and down; in a 100x100 view that is (85, 85) with
            // radius 12.5, reaching 97.5, still inside the view.
            canvas.drawCircle(cx + radius * 0.7f, cy + radius * 0.7f, radius / 4f, vipPaint);
        }
    }
}
