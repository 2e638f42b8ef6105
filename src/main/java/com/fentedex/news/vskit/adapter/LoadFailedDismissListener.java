/*
 * Cancel handler set on the load-failure dialog; it only runs the base dialog click handling and
 * touches neither the holder nor the player.
 */
package com.fentedex.news.vskit.adapter;

import android.content.DialogInterface;

import com.fentedex.common.widget.CommonDialogFragment;

class LoadFailedDismissListener extends CommonDialogFragment.Builder.OnClickListener {

    final VskitVideoHolder holder;

    LoadFailedDismissListener(VskitVideoHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(DialogInterface dialog) {
        super.onClick(dialog);
    }
}
