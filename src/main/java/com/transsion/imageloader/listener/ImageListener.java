package com.transsion.imageloader.listener;

import android.graphics.Bitmap;

/**
 * Told once how an image request ended.
 */
public abstract class ImageListener {

    /**
     * Exactly one of these runs per task, on the task's thread.
     */
    public abstract void onComplete(Bitmap bitmap);

    public abstract void onFailure();
}
