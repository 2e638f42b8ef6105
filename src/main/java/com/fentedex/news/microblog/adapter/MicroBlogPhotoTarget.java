/*
 * Glide target that receives the downloaded file for a long micro-blog photo, shows it in a
 * SubsamplingScaleImageView scaled to the screen width, and then hides the page's progress bar.
 */
package com.fentedex.news.microblog.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;

import com.fentedex.common.util.DensityUtils;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;

final
class MicroBlogPhotoTarget extends SimpleTarget {

    final MicroBlogPhotoPagerAdapter adapter;
    final SubsamplingScaleImageView imageView;
    final ProgressBar progressBar;

    @Override
    public final void onResourceReady(@NonNull Object resource, @Nullable Transition
            transition) {
        File imageFile = (File) resource;
        // The bitmap is decoded only to read its width; the display itself uses the file path.
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        if (bitmap != null) {
            int screenWidth = DensityUtils.getScreenWidth(adapter.context);
            int bitmapWidth = bitmap.getWidth();
            // The scale fits the image width to the screen, e.g. 1080 / 540 gives 2.0; a
            // non-positive width on either side falls back to 1.
            float scale = screenWidth > 0 && bitmapWidth > 0 ? (float) screenWidth * 1.f /
                    bitmapWidth : 1.f;
            // The max scale is at least 1 and at least the fitting scale, so the initial zoom
            // stays within the allowed range.
            imageView.setMaxScale(Math.max(1.f, scale));
            // The initial state uses that scale, the point (0,0) and orientation 0.
            imageView.setImage(ImageSource.uri(imageFile.getAbsolutePath()), new
                    ImageViewState(scale, new PointF(0.f, 0.f), 0));
        }

        // Hidden even when decoding failed and no image was set.
        progressBar.setVisibility(View.GONE);
    }

    MicroBlogPhotoTarget(MicroBlogPhotoPagerAdapter adapter, SubsamplingScaleImageView imageView, ProgressBar progressBar) {
        this.adapter = adapter;
        this.imageView = imageView;
        this.progressBar = progressBar;
    }
}
