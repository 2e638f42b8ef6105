/*
 * Empty state with a retry button and no fixed title, so the title follows network connectivity;
 * bindView is final and only delegates.
 */
package com.fentedex.news.football.state;

import android.content.Context;
import android.view.View;

import com.transsnet.news.more.common.R;

public class RetryStateView
        extends EmptyStateView {

    public RetryStateView() {
        super(0, R.string.retry);
    }

    @Override
    protected final void bindView(Context context, View rootView) {
        super.bindView(context, rootView);
    }
}
