/*
 * Deprecated contract for loading a URL into an ImageView, with placeholder and error resources.
 */
package com.fentedex.news.service;

import android.content.Context;
import android.widget.ImageView;

@Deprecated
public interface ImageLoader {
    void loadImage(Context context, String url, ImageView imageView, int placeholder, int errorholder);
}
