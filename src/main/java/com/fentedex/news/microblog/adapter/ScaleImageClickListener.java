/*
 * Forwards a click on a page's SubsamplingScaleImageView to the adapter's PhotoClickCallback; the
 * adapter attaches this listener only when that callback is non-null.
 */
package com.fentedex.news.microblog.adapter;

import android.view.View;

final
class ScaleImageClickListener implements View.OnClickListener {

    private final MicroBlogPhotoPagerAdapter photoAdapter;
    private final int position;

    @Override
    public final void onClick(View view) {
        photoAdapter.callback.onPhotoClick();
    }

    ScaleImageClickListener(MicroBlogPhotoPagerAdapter photoAdapter, int position) {
        this.photoAdapter = photoAdapter;
        this.position = position;
    }
}
