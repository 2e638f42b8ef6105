package com.netease.caipiao.dcsdk.circle.widget;

import android.content.Context;
import android.widget.ImageButton;

/**
 * A round button of the floating tool showing one picture.
 */
public class FloatingActionButton extends ImageButton {
    public FloatingActionButton(Context context) {
        // Styling is left to whoever builds it.
        super(context);
    }
}
