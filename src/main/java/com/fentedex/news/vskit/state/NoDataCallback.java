/*
 * No-data page without an image; the no-argument form also hides its button, and both forms turn
 * retry off.
 */
package com.fentedex.news.vskit.state;

import com.transsnet.news.more.common.R;

public class NoDataCallback extends EmptyCallback {
    /**
     * Titled by the caller's string and shows the retry button, although retry is still disabled.
     */
    public NoDataCallback(int titleRes) {
        super(0, titleRes, R.string.retry);
    }

    public NoDataCallback() {
        super(0, R.string.no_related_content, 0);
    }

    @Override
    protected final boolean isRetryEnabled() {
        return false;
    }
}
