/*
 * Drives a MotionLayout transition from the scroll of its parent AppBarLayout. When attached, the
 * view registers itself as an offset listener on its parent. Each offset change then becomes a
 * progress from 0 to 1, so the motion scene follows the collapse.
 */
package com.fentedex.news.football.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.motion.MotionLayout;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;
import android.view.ViewParent;

public class LeagueCollapsibleToolbar extends MotionLayout implements AppBarLayout.OnOffsetChangedListener {

    public LeagueCollapsibleToolbar(Context context) {
        super(context);
    }

    public LeagueCollapsibleToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LeagueCollapsibleToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset runs from 0 down to minus the total scroll range, so negating and
        // dividing gives 0 when expanded and 1 when fully collapsed; e.g. offset -150 with range
        // 300 gives 0.5.
        float progress = -verticalOffset / Float.valueOf(appBarLayout.getTotalScrollRange());
        setProgress(progress);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        // The parent is cast to AppBarLayout, so this view is expected to be a direct child of
        // one.
        if (parent != null) {
            ((AppBarLayout) parent).addOnOffsetChangedListener(this);
        }
    }

}
