/*
 * Handles the try-now button: calls onTryNow on the dialog's listener when set, then dismisses the
 * dialog.
 */
package com.fentedex.news.update;

import android.view.View;

final class TryNowClickListener implements View.OnClickListener {

    private final UpdateDialog dialog;

    TryNowClickListener(UpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (dialog.listener != null) {
            dialog.listener.onTryNow();
        }
        dialog.dismiss();
    }
}
