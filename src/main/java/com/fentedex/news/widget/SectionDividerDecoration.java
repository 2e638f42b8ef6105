/*
 * RecyclerView decoration that draws pale grey separators under feed rows, chosen by the
 * FeedAdapter's layout type for each row. getItemOffsets reserves space below a row, and onDraw
 * paints a rectangle of exactly that height into it, so the two switches must stay in agreement.
 * Type 1 gives a thin full-width line, type 2 a thicker full-width band, and type 3 a thin line
 * inset on both sides. Type 0 and any other value get nothing. With any other adapter the
 * decoration does nothing at all.
 */
package com.fentedex.news.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentedex.news.adapter.FeedAdapter;
import com.transsnet.news.more.common.R;

public final class SectionDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Pixel sizes converted once from dp: a 1 dp line, a 4 dp band and a 16 dp side inset.
     */
    private int dividerHeight;
    private int sectionDividerHeight;
    private int dividerPadding;
    private Paint dividerPaint;

    public SectionDividerDecoration(Context context) {
        dividerHeight = dpToPx(context, 1);
        sectionDividerHeight = dpToPx(context, 4);
        dividerPadding = dpToPx(context, 16);
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(context.getResources().getColor(R.color.pale_grey));
    }

    private static int dpToPx(Context c, float dp) {
        final float scale = c.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. At density 2.75, 1 dp gives 2.75 + 0.5 = 3.25, which
        // truncates to 3.
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public final void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    }

    @Override
    public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final RecyclerView.Adapter adapter = parent.getAdapter();
        if (!(adapter instanceof FeedAdapter)) {
            return;
        }

        final FeedAdapter feedAdapter = (FeedAdapter) adapter;
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int layoutType = feedAdapter.getLayoutType(parent.getChildLayoutPosition(child));
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();
            int top;
            // Each rectangle starts at the child's bottom edge and fills the gap reserved by
            // getItemOffsets, spanning the area between the parent's left and right padding.
            switch (layoutType) {
                case 1: // 单纯一个横线
                    top = dividerHeight;
                    c.drawRect(left, child.getBottom(), right, child.getBottom() + top, dividerPaint);
                    break;
                case 2: // 一个分隔区域
                    top = sectionDividerHeight;
                    c.drawRect(left, child.getBottom(), right, child.getBottom() + top, dividerPaint);
                    break;
                case 3: // 稍微有点短的横线
                    top = dividerHeight;
                    // Type 3 pulls both ends in by the 16 dp inset, so on a 400 px wide parent at
                    // density 2 it runs from x 32 to 368.
                    c.drawRect(left + dividerPadding, child.getBottom(), right - dividerPadding,
                            child.getBottom() + top,
                            dividerPaint);
                    break;
            }
        }
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!(parent.getAdapter() instanceof FeedAdapter)) {
            return;
        }

        final FeedAdapter adapter = (FeedAdapter) parent.getAdapter();
        final int layoutType = adapter.getLayoutType(parent.getChildAdapterPosition(view));
        switch (layoutType) {
            // default is grouped with case 0, so unknown types get no offset, matching onDraw,
            // which draws nothing for them.
            default:
            case 0:
                break;
            case 1:
                outRect.bottom = dividerHeight;
                break;
            case 2:
                outRect.bottom = sectionDividerHeight;
                break;
            case 3:
                outRect.bottom = dividerHeight;
                break;
        }
    }
}
