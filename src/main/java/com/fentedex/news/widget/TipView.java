/*
 * Hint animation: a bitmap moves between the bottom and the top of the view on a looping 1.5 s
 * animator counting from 1 down to 0, while a vertical gradient line joins it to a fixed point 146
 * px above the bottom. onSizeChanged builds the geometry, the paint, the bitmap and the animator,
 * and starts the animator. onDraw places both shapes from animatedFraction, where 1 puts the
 * bitmap at the bottom and 0 at the top. onDetachedFromWindow stops the animator and drops it.
 */
package com.fentedex.news.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.transsnet.news.more.common.R;

public class TipView extends View {
    Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint linePaint= new Paint(Paint.ANTI_ALIAS_FLAG);;
    ValueAnimator animator;

    private Bitmap tipBitmap;
    int viewWidth;
    int viewHeight;
    private RectF rectF;
    float animatedFraction;

    public TipView(Context context) {
        super(context);
    }

    public TipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;
        // The bitmap box starts at the horizontal centre and is 184 px wide. Its top and bottom
        // are set for each frame in onDraw.
        rectF = new RectF(viewWidth / 2, 0, viewWidth / 2 + 184, 0);
        tipBitmap=  BitmapFactory.decodeResource(getResources(), R.drawable.path);

        linePaint.setStrokeWidth(30);
        linePaint.setColor(Color.WHITE);
        // The gradient goes from fully transparent at viewHeight - 100 to opaque white at the top,
        // so the line fades out toward the bottom.
        Shader mLinearGradient = new LinearGradient(0, viewHeight-100, 0,  0, Color.parseColor("#00ffffff"), Color.parseColor("#ffffff"), Shader.TileMode.CLAMP);

        linePaint.setShader(mLinearGradient);

        // Created only once. Later size changes restart the same animator, and its infinite repeat
        // keeps it running until detach.
        if (animator == null) {
            animator = ValueAnimator.ofFloat(1f, 0f);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setDuration(1500);
            animator.addUpdateListener(new TipViewAlphaListener(this));
        }
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With a height of 446 and a fraction of 0.5, the bitmap spans y 150 to 296, and the line
        // runs from y 300 up to 150.
        rectF.top = (viewHeight - 146) * animatedFraction;
        rectF.bottom = (viewHeight - 146) * animatedFraction + 146;
        canvas.drawBitmap(tipBitmap, null, rectF, bitmapPaint);
        canvas.drawLine(viewWidth/2, viewHeight - 146 , viewWidth/2, (viewHeight - 146)* animatedFraction, linePaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Nulling the animator makes the next size change build a new one with a fresh listener.
        if (animator != null) {
            animator.cancel();
            animator.removeAllUpdateListeners();
            animator = null;
        }
    }
}
