package com.netease.caipiao.dcsdk.circle.widget;

import android.app.Activity;
import android.widget.TextView;

/**
 * The tagging tool's text panel, whose text can be selected and copied.
 */
public class CircleTextPanel extends TextView {
    public CircleTextPanel(Activity activity) {
        super(activity);
        // Lets the shown text be selected and copied.
        setTextIsSelectable(true);
    }
}
