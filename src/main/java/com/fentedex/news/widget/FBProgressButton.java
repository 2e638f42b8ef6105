package com.fentedex.news.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

/**
 * The "continue with Facebook" button, a ProgressButtonNew whose spinner takes the brand colour.
 */
public class FBProgressButton extends ProgressButtonNew {

    public FBProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Tints only the indeterminate spinner. SRC_IN keeps its shape and replaces its colour.
     */
    public void setProgressBarColor(int color) {
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
