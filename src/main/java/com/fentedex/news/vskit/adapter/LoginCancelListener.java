/*
 * Negative-button handler of the open-app prompt shown from the publisher avatar or name; it runs
 * the base handling and dismisses the dialog without restarting playback.
 */
package com.fentedex.news.vskit.adapter;

import android.content.DialogInterface;

import com.fentedex.common.widget.CommonDialogFragment;

class LoginCancelListener extends CommonDialogFragment.Builder.OnClickListener {

    final VskitVideoHolder holder;

    LoginCancelListener(VskitVideoHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(DialogInterface dialog) {
        super.onClick(dialog);
        dialog.dismiss();
    }
}
