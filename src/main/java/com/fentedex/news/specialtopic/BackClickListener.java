/*
 * Click listener that holds its sub-list activity and finishes it on any click, so tapping the
 * view closes that page.
 */
package com.fentedex.news.specialtopic;

import android.view.View;

/**
 * 专题页-列表页-回退
 */
final class BackClickListener implements View.OnClickListener {

    private final SpecialTopicSubListActivity activity;

    @Override
    public final void onClick(View v) {
        activity.finish();
    }

    BackClickListener(SpecialTopicSubListActivity activity) {
        this.activity = activity;
    }
}
