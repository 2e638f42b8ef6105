/*
 * Error page with the oops image, the no-connectivity title and a retry button.
 */
package com.fentedex.news.vskit.state;

import com.transsnet.news.more.common.R;

public class NoConnectivityCallback extends EmptyCallback {
    public NoConnectivityCallback() {
        super(R.drawable.oops, R.string.no_connectivity, R.string.retry);
    }
}
