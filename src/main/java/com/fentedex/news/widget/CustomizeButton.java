/*
 * A centred text button whose background and enabled state both follow one flag, so its look and
 * whether taps register never disagree; it starts unselected and disabled.
 */
package com.fentedex.news.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.fentedex.news.R;

/**
 * The interests screen's continue button: filled and tappable once enough is selected, greyed
 * out before.
 */
public class CustomizeButton extends AppCompatTextView {

    public CustomizeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setSelectedState(false);
    }

    public void setContent(String content) {
        setText(content);
    }

    public void setSelectedState(boolean selected) {
        // Selected uses the follow background, unselected the followed one.
        setBackgroundResource(selected ? R.drawable.follow_button_follow : R.drawable.follow_button_followed);
        setButtonEnabled(selected);
    }

    public void setButtonEnabled(boolean enabled) {
        setEnabled(enabled);
    }
}
