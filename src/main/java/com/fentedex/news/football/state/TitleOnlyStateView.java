/*
 * Empty state with a fixed title and a hidden button, drawn not full screen.
 */
package com.fentedex.news.football.state;

import android.support.annotation.StringRes;

public class TitleOnlyStateView
        extends EmptyStateView {

    public TitleOnlyStateView(@StringRes int titleRes) {
        super(titleRes, 0);
    }

    @Override
    protected final boolean isFullScreen() {
        return false;
    }
}
