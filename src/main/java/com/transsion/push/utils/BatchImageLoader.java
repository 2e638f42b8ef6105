/*
 * Downloads a list of image URLs in parallel through the image loader and reports them together
 * once every non-empty URL has finished. Each URL gets its own request and ImageTask, whose
 * ImageDownloadListener forwards the result to an inner callback. That callback stores the bitmap
 * in a shared map keyed by URL and decrements a shared counter, and the batch callback fires when
 * the counter reaches zero. Failed downloads are stored as null, so the map gets one entry per
 * distinct URL.
 */
package com.transsion.push.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.transsion.base.AppContextProvider;
import com.transsion.imageloader.ImageRequest;
import com.transsion.imageloader.ImageTask;
import com.transsion.imageloader.dispatch.Dispatcher;
import com.transsion.imageloader.request.RequestBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 批量图片下载器
 */
public final class BatchImageLoader {

  interface ImageCallback {
    void onImageLoaded(String url, Bitmap bitmap);
  }

  interface BatchCallback {
    void onAllLoaded(HashMap<String, Bitmap> imageMap);
  }

  public static void loadImages(List<String> urls, BatchCallback callback) {
    final HashMap<String, Bitmap> imageMap = new HashMap<>();
    // The counter starts at the number of non-empty urls, since empty urls are skipped. When there
    // are none, onAllLoaded fires at once with an empty map.
    int pending = 0;
    for (String url : urls) {
      if (!TextUtils.isEmpty(url)) {
        pending++;
      }
    }
    final AtomicInteger completed = new AtomicInteger(pending);
    if (pending == 0) {
      callback.onAllLoaded(imageMap);
      return;
    }

    for (String url : urls) {
      if (TextUtils.isEmpty(url)) {
        continue;
      }
      // The url parameter shadows the loop variable but carries the same value, because
      // ImageDownloadListener passes back the URL it was built with.
      ImageCallback listener = new ImageCallback() {
        @Override
        public void onImageLoaded(String url, Bitmap bitmap) {
          imageMap.put(url, bitmap);
          // Whichever callback brings the count to zero delivers the map. Each copy of a
          // duplicated URL is counted, so the map may hold fewer entries than the count started
          // with.
          if (completed.decrementAndGet() == 0) {
            callback.onAllLoaded(imageMap);
          }
        }
      };

      Context context = AppContextProvider.getContext();
      RequestBuilder loader = new RequestBuilder(context);
      loader.cacheEnabled = true;

      ImageRequest imgRequest = loader.config(AppContextProvider.getConfig()).enableMemoryCache().enableDiskCache()
                             .url(url).build();
      ImageDownloadListener imageListener = new ImageDownloadListener(url, listener);
      Dispatcher dispatcher = imgRequest.dispatcher;
      ImageTask runnable = new ImageTask(imgRequest, imageListener);
      // Tasks are added to the dispatcher's task list only when the request has a tag; the task is
      // executed either way.
      if (imgRequest.options.tag != null) {
        dispatcher.tasks.add(runnable);
      }
      dispatcher.executor.execute(runnable);
    }
  }
}
