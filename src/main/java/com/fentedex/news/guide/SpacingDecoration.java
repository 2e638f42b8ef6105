package com.fentedex.news.guide;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentedex.news.util2.RtlUtils;

/**
 * Gives every item a fixed bottom gap and a gap on its trailing side: right in left-to-right
 * layouts, left when RtlUtils reports right-to-left. The same offsets apply to every item whatever
 * its column.
 */
public final class SpacingDecoration extends RecyclerView.ItemDecoration {

    private int bottomSpacing;
    private int sideSpacing;
    private int spanCount;

    public SpacingDecoration(int bottomSpacing, int sideSpacing, int spanCount) {
        super();
        this.sideSpacing = sideSpacing;
        this.bottomSpacing = bottomSpacing;
        this.spanCount = spanCount;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        super.getItemOffsets(rect, view, recyclerView, state);

        rect.bottom = this.bottomSpacing;
        if (RtlUtils.isRtl(view.getContext())) {
            rect.left = this.sideSpacing;
        } else {
            rect.right = this.sideSpacing;
        }

    }
}
