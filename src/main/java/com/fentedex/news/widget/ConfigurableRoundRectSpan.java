/*
 * Draws a span's text over a filled rounded rectangle in place of the plain characters, optionally
 * at its own text size and with extra space after the box. getSize measures the text and stores
 * the box width in a field that draw reads, so draw depends on an earlier getSize call for this
 * span.
 */
package com.fentedex.news.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.style.ReplacementSpan;

public final class ConfigurableRoundRectSpan extends ReplacementSpan {
    private int backgroundColor; // background color
    private int textColor; // font color
    private float textSize; // font size
    /**
     * With the default -6 the reported box is 12 px narrower than the text, and draw's inset
     * shrinks the background 6 px inside the text bounds on each side.
     */
    public int horizontalPadding = -6; // horizontal margin
    public int verticalPadding = -6; // vertical margin
    /**
     * Added only to the size returned to the layout and not to width, so it leaves empty space
     * after the background.
     */
    public int marginEnd; // space after the box
    private float radius; // rounded rectangle radius
    private int width;

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @NonNull Paint.FontMetricsInt fm) {
        if(textSize != 0) {
            paint.setTextSize(textSize);
        }
        Rect rect = new Rect();
        paint.getTextBounds(text.toString(), start, end, rect);
        width = (int) (rect.width()+horizontalPadding*2);
        return width + marginEnd;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Rect largestRect = new Rect();
        if (textSize != 0) {
            paint.setTextSize(textSize);
        }
        paint.getTextBounds(text.toString(), start, end, largestRect);
        RectF rect = new RectF(x, top, width + x, y + ((y - top) >> 2));
        float tx = rect.left;
        float ty = rect.bottom;
        // Centers a text-sized rectangle in the box: with top 0 and baseline 40 the box bottom is
        // 50, so for text 20 high ty is 50 - 15 = 35.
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

    public ConfigurableRoundRectSpan(@ColorInt int backgroundColor, float radius, @ColorInt int textColor, float textSize) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.radius = radius;
        this.textSize = textSize;
    }

    public ConfigurableRoundRectSpan(@ColorInt int backgroundColor, @ColorInt int textColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.radius = 1f;
    }
}
