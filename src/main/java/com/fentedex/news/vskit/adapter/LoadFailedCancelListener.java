/*
 * Negative-button handler of the load-failure dialog: it runs the base dialog click handling and
 * then dismisses the dialog, leaving the player as it is.
 */
package com.fentedex.news.vskit.adapter;

import android.content.DialogInterface;

import com.fentedex.common.widget.CommonDialogFragment;

class LoadFailedCancelListener extends CommonDialogFragment.Builder.OnClickListener {

    final VskitVideoHolder holder;

    LoadFailedCancelListener(VskitVideoHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(DialogInterface dialog) {
        super.onClick(dialog);
        dialog.dismiss();
    }
}
