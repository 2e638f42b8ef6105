/* Stand-in for Glide's WebP integration (com.bumptech.glide.integration.webp), served only for Glide 4.12 on AndroidX: a WebP image as its first frame, and the transformation the app wraps its bitmap transformations in. */
package com.bumptech.glide.integration.webp.decoder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/** A decoded WebP image, drawn as its first frame. */
public class WebpDrawable extends BitmapDrawable {
    public WebpDrawable(Resources resources, Bitmap firstFrame) {
        super(resources, firstFrame);
    }
}
