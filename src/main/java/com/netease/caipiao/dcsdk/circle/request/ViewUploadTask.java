/*
 * Background job for ImageUploader.uploadView, holding a bitmap already captured from the view:
 * run saves it to a file through ImageManager under the page name, then blocks on
 * ImageUploader.upload, which skips a missing file.
 */
package com.netease.caipiao.dcsdk.circle.request;

import android.graphics.Bitmap;

import com.netease.caipiao.dcsdk.ImageManager;

import java.io.File;

final class ViewUploadTask implements Runnable {

    final String pageName;
    final Bitmap bitmap;
    final String parentPage;

    ViewUploadTask(String pageName, Bitmap bitmap, String parentPage) {
        this.pageName = pageName;
        this.bitmap = bitmap;
        this.parentPage = parentPage;
    }

    @Override
    public final void run() {
        File file = ImageManager.getInstance().saveBitmap(pageName, bitmap);
        ImageUploader uploader = new ImageUploader(pageName, parentPage, file);
        uploader.upload();
    }
}
