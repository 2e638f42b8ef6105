/*
 * Reserves a gap of the given height under each item except the last and paints it in the divider
 * colour in onDraw, which runs before the items are drawn. The line's ends are inset by the
 * margins, which swap sides in right-to-left layouts.
 */
package com.fentedex.news.widget.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentedex.news.R;

/**
 * A divider line of the given height under every item but the last, inset by the start and end
 * margins.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int height;
    private final int marginStart;
    private final int marginEnd;
    private final Paint paint = new Paint();

    public SpaceItemDecoration(Context context, int height, int marginStart, int marginEnd) {
        this.height = height;
        this.marginStart = marginStart;
        this.marginEnd = marginEnd;
        paint.setColor(ContextCompat.getColor(context, R.color.core_divider));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Compared against the state's item count, so the last item gets no gap: with 5 items,
        // positions 0 to 3 get it.
        outRect.set(0, 0, 0, position < state.getItemCount() - 1 ? height : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        boolean rtl = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // In a right-to-left list the start margin is on the right, so the two margins trade
        // sides.
        int left = parent.getPaddingLeft() + (rtl ? marginEnd : marginStart);
        int right = parent.getWidth() - parent.getPaddingRight() - (rtl ? marginStart : marginEnd);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) >= state.getItemCount() - 1) {
                continue;
            }
            // The line fills the gap reserved in getItemOffsets, from the child's bottom down by
            // height.
            int top = child.getBottom();
            canvas.drawRect(left, top, right, top + height, paint);
        }
    }
}
