/*
 * Error-state view built from the oops drawable, an error string and the retry label, laid over a
 * transparent background so the page behind shows through.
 */
package com.fentedex.news.video.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.fentedex.news.vskit.state.EmptyCallback;
import com.transsnet.news.more.common.R;

public class OopsErrorView extends EmptyCallback {
    @Override
    protected final void onViewCreate(Context context, View view) {
        super.onViewCreate(context, view);
        view.setBackground(new ColorDrawable(0));
    }

    public OopsErrorView() {
        super(R.drawable.oops, R.string.withdraw_error3, R.string.retry);
    }
}
