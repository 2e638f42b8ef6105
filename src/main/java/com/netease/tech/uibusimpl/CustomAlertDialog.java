/*
 * Builds a dialog without a title for an activity. Builder keeps the activity and an optional
 * view, and create makes the dialog and sets that view as its content; the caller shows it.
 */
package com.netease.tech.uibusimpl;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

/**
 * A dialog that shows only the view given to it, without a title.
 */
public class CustomAlertDialog extends Dialog {

    CustomAlertDialog(Activity activity) {
        super(activity);
        // requestWindowFeature must run before any content is set, which is why it is in the
        // constructor, ahead of create's setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private final Activity activity;
        private View view;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public CustomAlertDialog create() {
            CustomAlertDialog dialog = new CustomAlertDialog(activity);
            // Without a view the dialog is created with no content at all.
            if (view != null) {
                dialog.setContentView(view);
            }
            return dialog;
        }
    }
}
