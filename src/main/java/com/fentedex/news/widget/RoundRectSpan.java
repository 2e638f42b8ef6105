/*
 * Draws a span's text over a filled rounded rectangle in place of the plain characters, at the
 * paint's current text size. getSize stores the box width in a field that draw reads, so draw
 * relies on an earlier getSize call for this span.
 */
package com.fentedex.news.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.style.ReplacementSpan;

public final class RoundRectSpan extends ReplacementSpan {
    private int backgroundColor; // background color
    private int textColor; // font color
    private float textSize; // font size
    /**
     * With the default -6 the reported box is 12 px narrower than the text, and draw's inset
     * shrinks the background 6 px inside the text bounds on each side.
     */
    public int horizontalPadding = -6; // horizontal margin
    public int verticalPadding = -6; // vertical margin
    private float radius; // rounded rectangle radius
    private int width;

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @NonNull Paint.FontMetricsInt fm) {
        if(textSize != 0) {
            paint.setTextSize(textSize);
        }
        Rect rect = new Rect();
        paint.getTextBounds(text.toString(), start, end, rect);
        width = (int) (rect.width() + horizontalPadding * 2);
        return width;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top,
            int y, int bottom, @NonNull Paint paint) {
        Rect largestRect = new Rect();
        // Measures with the paint as passed; draw does not apply textSize itself.
        paint.getTextBounds(text.toString(), start, end, largestRect);
        // The box bottom lies a quarter of the ascent below the baseline: top 0 and baseline 40
        // give 50, and the text rectangle is then centered in the box.
        RectF rect = new RectF(x, top, width + x, y + ((y - top) >> 2));
        float tx = rect.left;
        float ty = rect.bottom;
        tx += (rect.width() - largestRect.width()) / 2.0f;
        ty -= (rect.height() - largestRect.height()) / 2.0f;
        RectF spanRect = new RectF(tx, ty - largestRect.height(),
                tx + largestRect.width(),
                ty);
        RectF bgRectF = new RectF(spanRect);
        bgRectF.inset(-horizontalPadding, -verticalPadding);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(bgRectF, radius, radius, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, spanRect.left, spanRect.bottom, paint);
    }

    public RoundRectSpan(@ColorInt int backgroundColor, @ColorInt int textColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.radius = 1f;
    }
}
