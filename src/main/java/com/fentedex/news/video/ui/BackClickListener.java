/*
 * Sends the back arrow through the activity's onBackPressed, so the player can leave full screen
 * before the screen itself closes.
 */
package com.fentedex.news.video.ui;

import android.view.View;

final class BackClickListener implements View.OnClickListener{
    final RelatedVideoActivity activity;

    BackClickListener(RelatedVideoActivity relatedVideoActivity) {
        this.activity = relatedVideoActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }
}
