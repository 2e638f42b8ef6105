/*
 * Handles the update dialog's do-not-ask button: tells the dialog's listener, when one is set,
 * then dismisses the dialog.
 */
package com.fentedex.news.update;

import android.view.View;

final class DoNotAskClickListener implements View.OnClickListener {

    private final UpdateDialog dialog;

    DoNotAskClickListener(UpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (dialog.listener != null) {
            dialog.listener.onDoNotAsk();
        }
        dialog.dismiss();
    }
}
