/*
 * Shows an alternate share drawable while the holder's share animation runs, then restores the
 * default icon at normal scale when the animation ends or is cancelled.
 */
package com.fentedex.news.vskit.adapter;

import android.animation.Animator;

import com.transsnet.news.more.common.R;

final class ShareIconAnimatorListener implements Animator.AnimatorListener {

    final VskitVideoHolder holder;

    ShareIconAnimatorListener(VskitVideoHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        holder.shareIcon.setImageResource(R.drawable.share_whatsapp);
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        holder.shareIcon.setScaleX(1.0f);
        holder.shareIcon.setScaleY(1.0f);
        holder.shareIcon.setImageResource(R.drawable.ic_icon_share);
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        // Cancel does the same reset as end, so cancelling midway leaves the icon unscaled and on
        // its default drawable.
        holder.shareIcon.setScaleX(1.0f);
        holder.shareIcon.setScaleY(1.0f);
        holder.shareIcon.setImageResource(R.drawable.ic_icon_share);
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }
}
