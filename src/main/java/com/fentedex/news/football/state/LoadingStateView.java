/*
 * Full-screen loading state with its own layout; every override is final, and isDismissible keeps
 * the base behaviour while blocking further overrides.
 */
package com.fentedex.news.football.state;

import com.fentedex.news.widget.loadstate.callback.LoadCallback;
import com.transsnet.news.more.common.R;

public class LoadingStateView
        extends LoadCallback {

    @Override
    public final boolean isDismissible() {
        return super.isDismissible();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.timeline_layout_loading;
    }

    @Override
    protected final boolean isFullScreen() {
        return true;
    }
}
