/*
 * Empty-state view for the no-recent-videos message, whose isRetryEnabled returns false, laid over
 * a transparent background.
 */
package com.fentedex.news.video.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.fentedex.news.vskit.state.EmptyCallback;
import com.transsnet.news.more.common.R;

public class NoRecentVideosView extends EmptyCallback {
    @Override
    protected final boolean isRetryEnabled() {
        return false;
    }

    @Override
    protected final void onViewCreate(Context context, View view) {
        super.onViewCreate(context, view);
        // A ColorDrawable of 0 is fully transparent, so whatever lies behind the view shows
        // through.
        view.setBackground(new ColorDrawable(0));
    }

    public NoRecentVideosView() {
        super(0, R.string.no_recent_videos, R.string.retry);
    }
}
