/*
 * Click handler for one gender circle. A click on an unselected circle marks it selected and then
 * calls its select listener, if one is set. A click on a circle that is already selected does
 * nothing.
 */
package com.fentedex.news.widget;

import android.view.View;

final class GenderCircleClickListener implements View.OnClickListener {

    private final GenderCircleView circleView;

    @Override
    public final void onClick(View v) {
        if (!circleView.selected) {
            circleView.applySelected(true);
            if (circleView.selectListener != null) {
                circleView.selectListener.onSelect();
            }
        }
    }

    GenderCircleClickListener(GenderCircleView circleView) {
        this.circleView = circleView;
    }
}
