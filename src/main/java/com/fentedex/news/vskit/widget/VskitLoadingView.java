package com.fentedex.news.vskit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The buffering spinner of a vskit page: shown only while the player is loading.
 */
public class VskitLoadingView extends ProgressBar {

    public VskitLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts indeterminate and hidden; only setLoading(true) shows it.
        setIndeterminate(true);
        setVisibility(GONE);
    }

    public void setLoading(boolean loading) {
        setVisibility(loading ? VISIBLE : GONE);
    }
}
