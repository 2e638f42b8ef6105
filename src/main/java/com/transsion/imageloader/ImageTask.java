/*
 * Runs on a Dispatcher thread. It fetches request.url over HTTP and decodes the body when the
 * status is below 400. It then removes itself from the dispatcher's task list and calls one
 * listener method: onComplete with a decoded bitmap, or onFailure otherwise.
 */
package com.transsion.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.transsion.imageloader.listener.ImageListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads and decodes one request's image, then tells its listener.
 */
public final class ImageTask implements Runnable {
    private final ImageRequest request;
    private final ImageListener listener;

    public ImageTask(ImageRequest request, ImageListener listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
            conn.setUseCaches(request.options.diskCache);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // An error status such as 404 leaves bitmap null, so the run ends in onFailure.
            if (conn.getResponseCode() < 400) {
                InputStream in = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            }
            conn.disconnect();
        } catch (Exception ignored) {
        }
        // The task leaves the list before the listener is told, whatever the outcome. The listener
        // runs on this worker thread, not on the main thread.
        request.dispatcher.tasks.remove(this);
        if (bitmap != null) {
            listener.onComplete(bitmap);
        } else {
            listener.onFailure();
        }
    }
}
