package com.fentedex.news.widget.loadstate.callback;

import android.support.annotation.StringRes;

import com.fentedex.news.R;

/**
 * The empty state of a list with a button labelled by buttonRes (0: none).
 */
public class EmptyCallback2 extends EmptyCallback {
    public EmptyCallback2(@StringRes int buttonRes) {
        // The image and title are fixed; only the button varies.
        super(R.drawable.load_state_empty, R.string.load_state_empty, buttonRes);
    }
}
