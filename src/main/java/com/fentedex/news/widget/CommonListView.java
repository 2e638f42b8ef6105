package com.fentedex.news.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A drawer row: its text, with an image at its start.
 */
public class CommonListView extends AppCompatTextView {

    public CommonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Puts the drawable at the start edge, which is the right side in right-to-left layouts; 0
     * removes it.
     */
    public void setLeftImg(@DrawableRes int resId) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(resId, 0, 0, 0);
    }
}
