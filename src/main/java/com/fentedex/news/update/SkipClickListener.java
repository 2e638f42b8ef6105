/*
 * Handles the skip button by dismissing the update dialog without notifying its listener.
 */
package com.fentedex.news.update;

import android.view.View;

final class SkipClickListener implements View.OnClickListener {

    private final UpdateDialog dialog;

    SkipClickListener(UpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
