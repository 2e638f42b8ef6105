package com.fentedex.news.widget.loadstate.callback;

import android.support.annotation.StringRes;

import com.fentedex.news.R;

/**
 * The failed-load state, with a retry button; a title id of 0 takes the default text.
 */
public class ErrorCallback extends EmptyCallback {
    public ErrorCallback() {
        this(0);
    }

    public ErrorCallback(@StringRes int titleRes) {
        // 0 picks the default error text. The retry button is always shown.
        super(R.drawable.load_state_error, titleRes != 0 ? titleRes : R.string.load_state_error, R.string.load_state_retry);
    }
}
