/*
 * Error page with the oops image and a retry button, titled either by the default error string or
 * by a string resource the caller passes in.
 */
package com.fentedex.news.vskit.state;

import android.support.annotation.StringRes;

import com.transsnet.news.more.common.R;

public class VideoErrorCallback extends EmptyCallback {

    public VideoErrorCallback() {
        super(R.drawable.oops, R.string.withdraw_error3, R.string.retry);
    }

    public VideoErrorCallback(@StringRes int titleRes) {
        super(R.drawable.oops, titleRes, R.string.retry);
    }
}
