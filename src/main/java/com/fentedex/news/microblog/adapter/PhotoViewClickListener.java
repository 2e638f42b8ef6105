/*
 * Forwards a click on a page's PhotoView to the adapter's PhotoClickCallback; the adapter attaches
 * this listener only when that callback is non-null.
 */
package com.fentedex.news.microblog.adapter;

import android.view.View;

final
class PhotoViewClickListener implements View.OnClickListener {

    private final MicroBlogPhotoPagerAdapter photoAdapter;
    private final int position;

    @Override
    public final void onClick(View view) {
        photoAdapter.callback.onPhotoClick();
    }

    PhotoViewClickListener(MicroBlogPhotoPagerAdapter photoAdapter, int position) {
        this.photoAdapter = photoAdapter;
        this.position = position;
    }
}
