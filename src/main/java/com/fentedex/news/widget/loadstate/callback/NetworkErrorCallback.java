package com.fentedex.news.widget.loadstate.callback;

import com.fentedex.news.R;

/**
 * The no-network state, with a retry button.
 */
public class NetworkErrorCallback extends EmptyCallback {
    public NetworkErrorCallback() {
        // This state always has a retry button.
        super(R.drawable.load_state_error, R.string.load_state_network_error, R.string.load_state_retry);
    }
}
