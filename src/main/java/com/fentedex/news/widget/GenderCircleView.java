/*
 * A centred round label whose look follows a package-private selected flag set through
 * applySelected; taps go to a GenderCircleClickListener given this view, and GenderGroup assigns
 * selectListener.
 */
package com.fentedex.news.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.fentedex.news.R;

/**
 * One choice of a GenderGroup: a round label that is filled when selected.
 */
public class GenderCircleView extends TextView {
    /**
     * This field is separate from View's own selected state, so isSelected() does not reflect it.
     */
    boolean selected;
    OnSelectListener selectListener;

    public GenderCircleView(Context context) {
        this(context, null);
    }

    public GenderCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(new GenderCircleClickListener(this));
        applySelected(false);
    }

    /**
     * Only restyles; it does not call selectListener.
     */
    void applySelected(boolean selected) {
        this.selected = selected;
        setBackgroundResource(selected ? R.drawable.gender_circle_selected : R.drawable.gender_circle);
        setTextColor(selected ? Color.WHITE : Color.DKGRAY);
    }

    interface OnSelectListener {
        void onSelect();
    }
}
