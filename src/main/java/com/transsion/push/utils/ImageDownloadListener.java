/*
 * Adapts the image loader's listener to BatchImageLoader.ImageCallback and tags each result with
 * the URL the listener was created for. On failure it reports a null bitmap rather than nothing,
 * so the batch counter still moves towards zero.
 */
package com.transsion.push.utils;

import android.graphics.Bitmap;

import com.transsion.imageloader.listener.ImageListener;

final class ImageDownloadListener extends ImageListener {

  final String url;
  final BatchImageLoader.ImageCallback callback;

  ImageDownloadListener(String url, BatchImageLoader.ImageCallback callback) {
    this.url = url;
    this.callback = callback;
  }

  @Override
  public final void onFailure() {
    PushLogUtils.LOG.error("image download fail, url:" + url);
    if (callback != null) {
      callback.onImageLoaded(url, null);
    }
  }

  @Override
  public final void onComplete(Bitmap bitmap) {
    PushLogUtils.LOG.debug((Object) ("image download complete, url:" + url));
    if (callback != null) {
      callback.onImageLoaded(url, bitmap);
    }
  }
}
