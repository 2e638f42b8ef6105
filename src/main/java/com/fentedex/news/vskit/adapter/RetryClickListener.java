/*
 * Retry-button handler of the load-failure dialog: it dismisses the dialog, then calls
 * pausePlayback, which hides the pause icon and starts the player again.
 */
package com.fentedex.news.vskit.adapter;

import android.content.DialogInterface;

import com.fentedex.common.widget.CommonDialogFragment;

class RetryClickListener extends CommonDialogFragment.Builder.OnClickListener {

    final VskitVideoHolder holder;

    RetryClickListener(VskitVideoHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(DialogInterface dialog) {
        super.onClick(dialog);
        dialog.dismiss();
        holder.pausePlayback();
    }
}
