/*
 * Draws a two-colored vote bar with rounded ends: the home share from the left in the home color,
 * the rest in the away color. setHomeProgress stores a percentage, reversed under RTL, and
 * invalidates. onDraw combines it with the size saved in onSizeChanged, and draws nothing until a
 * value is set.
 */
package com.fentedex.news.football.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.fentedex.news.util2.RtlUtils;
import com.transsnet.news.more.common.R;

public class VoteBarView extends View {

    private int width;
    private int height;

    private int homeColor;
    private int awayColor;

    private Paint roundPaint;
    private Paint buttPaint;

    /**
     * Percentage from 0 to 100 of the bar in the home color; -1 means not set and skips drawing.
     */
    private int homeProgress = -1;

    public VoteBarView(Context context) {
        super(context);

        homeColor = getResources().getColor(R.color.lightish_red);
        awayColor = getResources().getColor(R.color.tea);

        roundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        roundPaint.setStrokeCap(Paint.Cap.ROUND);
        buttPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        buttPaint.setStrokeCap(Paint.Cap.BUTT);
    }

    public VoteBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        homeColor = getResources().getColor(R.color.lightish_red);
        awayColor = getResources().getColor(R.color.tea);

        roundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        roundPaint.setStrokeCap(Paint.Cap.ROUND);
        buttPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        buttPaint.setStrokeCap(Paint.Cap.BUTT);
    }

    public VoteBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        homeColor = getResources().getColor(R.color.lightish_red);
        awayColor = getResources().getColor(R.color.tea);

        roundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        roundPaint.setStrokeCap(Paint.Cap.ROUND);
        buttPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        buttPaint.setStrokeCap(Paint.Cap.BUTT);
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

        if (homeProgress >= 0) {
            // home round
            roundPaint.setColor(homeColor);
            roundPaint.setStrokeWidth(height);
            int start = height / 2;
            int stop = width - start;
            // A one-pixel round-capped line at each end draws just the rounded cap, half the
            // height in radius, in that side's color.
            canvas.drawLine(start, height / 2, start + 1, height / 2, roundPaint);
            // away round
            roundPaint.setColor(awayColor);
            canvas.drawLine(stop - 1, height / 2, stop, height / 2, roundPaint);

            // home butt
            buttPaint.setColor(homeColor);
            buttPaint.setStrokeWidth(height);
            int x0 = 0 + height / 2;
            int distance = width - x0 - x0;
            // E.g. width 220, height 20 and progress 60 give x0 10 and distance 200, so home
            // covers 10 to 130 and away 130 to 210; butt caps keep the join between colors square.
            canvas.drawLine(x0, height / 2, x0 + homeProgress / 100f * distance, height / 2, buttPaint);
            // away butt
            buttPaint.setColor(awayColor);
            canvas.drawLine(x0 + homeProgress / 100f * distance, height / 2, x0 + distance, height / 2, buttPaint);

        }
    }

    public void setHomeProgress(int progress) {
        // RTL stores 100 minus the value, e.g. 60 becomes 40, while drawing still starts the home
        // color on the left.
        if (RtlUtils.isRtl(getContext())) {
            this.homeProgress = 100 - progress;
        } else {
            this.homeProgress = progress;
        }

        invalidate();
    }
}
