package com.fentedex.news.widget.loadstate.callback;

import com.fentedex.news.R;

/**
 * The timed-out state, with a retry button.
 */
public class TimeoutCallback extends EmptyCallback {
    public TimeoutCallback() {
        // This state always has a retry button.
        super(R.drawable.load_state_error, R.string.load_state_timeout, R.string.load_state_retry);
    }
}
