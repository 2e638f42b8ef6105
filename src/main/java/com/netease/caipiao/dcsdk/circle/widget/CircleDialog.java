package com.netease.caipiao.dcsdk.circle.widget;

import android.app.Activity;
import android.app.Dialog;

/**
 * The tagging tool's panel over the activity, without a title.
 */
public class CircleDialog extends Dialog {
    public CircleDialog(Activity activity) {
        // Full-screen light theme without an action bar.
        super(activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
    }
}
