/*
 * Cancel handler of the open-app prompt that restarts the video when it was playing before the
 * prompt paused it.
 */
package com.fentedex.news.vskit.adapter;

import android.content.DialogInterface;

import com.fentedex.common.widget.CommonDialogFragment;

class LoginDismissListener extends CommonDialogFragment.Builder.OnClickListener {

    final VskitVideoHolder holder;
    /**
     * Captured before the prompt paused the player; pausePlayback hides the pause icon and calls
     * play, so when this is false the video stays paused.
     */
    final boolean wasPlaying;

    LoginDismissListener(VskitVideoHolder holder, boolean wasPlaying) {
        this.holder = holder;
        this.wasPlaying = wasPlaying;
    }

    @Override
    public final void onClick(DialogInterface dialog) {
        super.onClick(dialog);
        if (this.wasPlaying) {
            holder.pausePlayback();
        }
    }
}
