/*
 * A Glide listener attached to each cover load in the holder; both callbacks return false, so
 * Glide still sets the drawable or the error placeholder itself and this listener changes nothing.
 */
package com.fentedex.news.vskit.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

final class CoverLoadListener implements RequestListener<Drawable> {

    final VskitVideoHolder holder;

    CoverLoadListener(VskitVideoHolder holder) {
        this.holder = holder;
    }

    @Override
    public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }

    @Override
    public final boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        return false;
    }
}
