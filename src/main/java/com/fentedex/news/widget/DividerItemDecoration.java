/*
 * Draws a 1 dp line in a fixed color under every visible RecyclerView item. getItemOffsets
 * reserves that height below each item and onDraw paints into that gap, so both must use the same
 * dividerHeight.
 */
package com.fentedex.news.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentedex.news.util2.DimenUtils;
import com.transsnet.news.more.common.R;

public final class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private int dividerHeight;
    private Paint dividerPaint;

    public DividerItemDecoration(Context context){
        dividerHeight = DimenUtils.dpToPx(context, 1);
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(context.getResources().getColor(R.color.pale_grey));
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);

        // Only attached children are walked, so a divider is drawn for each item currently laid
        // out, the last one included.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            int bottom = view.getBottom();
            // The line runs between the parent's left and right padding and starts at the child's
            // bottom edge.
            c.drawRect(parent.getPaddingLeft(), bottom, parent.getWidth() - parent.getPaddingRight(), bottom + dividerHeight, dividerPaint);
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = dividerHeight;
    }
}
