/*
 * Error page with the oops image, the no-internet title and a retry button.
 */
package com.fentedex.news.vskit.state;

import com.transsnet.news.more.common.R;

public class NoInternetCallback extends EmptyCallback {
    public NoInternetCallback() {
        super(R.drawable.oops, R.string.no_internet, R.string.retry);
    }
}
