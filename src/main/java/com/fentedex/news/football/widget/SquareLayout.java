/*
 * Forces a FrameLayout used as a grid item to be square. It measures once to learn its width,
 * divides that width by its span size in a GridLayoutManager, then measures again with the result
 * as exact width and height.
 */
package com.fentedex.news.football.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SquareLayout extends FrameLayout {

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();

        // The cast requires this view to be a direct RecyclerView child laid out by a
        // GridLayoutManager.
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) getLayoutParams();
        int spanCount;
        spanCount = lp.getSpanSize();
        // E.g. width 300 with span size 3 becomes a 100 by 100 square; span size 1 keeps the full
        // width.
        width /= spanCount;

        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY));
    }
}
