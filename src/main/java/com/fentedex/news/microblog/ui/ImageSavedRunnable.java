/*
 * Shared stateless task that shows the image-saved toast; the single INSTANCE is reused, and the
 * private constructor stops other copies.
 */
package com.fentedex.news.microblog.ui;

import com.fentedex.common.widget.ToastUtils;
import com.transsnet.news.more.common.R;

final class ImageSavedRunnable implements Runnable {

    static final Runnable INSTANCE = new ImageSavedRunnable();

    @Override
    public final void run() {
        ToastUtils.showToastRes(R.string.image_saved);
    }

    private ImageSavedRunnable() {

    }
}
