/*
 * Starts the report flow for the activity's bound video when the menu icon is tapped; nothing
 * happens while no video is bound.
 */
package com.fentedex.news.video.ui;

import android.view.View;

final class MenuClickListener implements View.OnClickListener {
    final RelatedVideoActivity activity;


    MenuClickListener(RelatedVideoActivity relatedVideoActivity) {
        this.activity = relatedVideoActivity;
    }

    @Override
    public final void onClick(View view) {
        RelatedVideoActivity.reportVideo(this.activity);
    }
}
