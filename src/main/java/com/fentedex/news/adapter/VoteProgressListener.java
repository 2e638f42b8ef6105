/*
 * Animation update listener that writes each animated vote fraction into the row's percent label
 * and progress bar, stopping once the adapter's fragment is no longer active.
 */
package com.fentedex.news.adapter;

import android.animation.ValueAnimator;

import com.fentedex.news.util2.FragmentUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

final class VoteProgressListener implements ValueAnimator.AnimatorUpdateListener {

    private final VoteOptionAdapter adapter;
    private final VoteOptionAdapter.VoteViewHolder holder;

    VoteProgressListener(VoteOptionAdapter adapter, VoteOptionAdapter.VoteViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (!FragmentUtils.isActive(adapter.fragment)) {
            return;
        }

        // The "0%" pattern multiplies by 100 and rounds to a whole number with US symbols, so
        // 0.374f prints "37%"; the bar gets the raw fraction.
        DecimalFormat f = new DecimalFormat("0%", DecimalFormatSymbols.getInstance(Locale.US));
        holder.percentView.setText(f.format(((Float) animation.getAnimatedValue()).floatValue()));
        holder.progressBar.setProgress((float) animation.getAnimatedValue());
    }
}
