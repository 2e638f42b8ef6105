/*
 * Loads a remote image into an ImageView with Glide, after checking that the context can still
 * host a request. An Activity context must be neither finishing nor destroyed; any other non-null
 * context passes. A null context or an empty URL makes the call a silent no-op, so the view keeps
 * whatever it showed before.
 */
package com.fentedex.news.service;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public final class GlideImageLoader implements ImageLoader {

    @Override
    public final void loadImage(Context context, String url, ImageView imageView, int placeholder, int errorholder)
    {
        boolean canLoadImg = false;
        if (context != null)
        {
            if (context instanceof Activity)
            {
                Activity myActivity = (Activity) context;
                // isDestroy starts true, so a finishing activity is rejected without asking
                // isDestroyed.
                boolean isDestroy = true;
                if (myActivity != null && !myActivity.isFinishing())
                {
                    isDestroy = myActivity.isDestroyed();
                }

                if (!isDestroy)
                {
                    canLoadImg = true;
                }
            }
            else
            {
                canLoadImg = true;
            }
        }
        if (!canLoadImg || TextUtils.isEmpty(url))
        {
            return;
        }
        // The placeholder shows while loading and the error resource on failure; RESOURCE caches
        // only the decoded result on disk, not the original download.
        RequestOptions options = new RequestOptions()
            .placeholder(placeholder)
            .error(errorholder)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(context)
            .load(url)
            .apply(options)
            .into(imageView);
    }
}
