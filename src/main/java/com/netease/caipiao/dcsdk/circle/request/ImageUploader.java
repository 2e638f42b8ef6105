/*
 * Sends page screenshots to the collection server as multipart form posts. The static uploadBitmap
 * and uploadView schedule a task on ImageManager's executor; that task saves the image to a file
 * and calls upload. upload posts it synchronously and records the page name with Sprite once the
 * call completes. A shared volatile flag marks an upload in progress, so new requests are refused
 * meanwhile.
 */
package com.netease.caipiao.dcsdk.circle.request;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.netease.caipiao.dcsdk.ImageManager;
import com.netease.caipiao.dcsdk.Sprite;
import com.netease.mam.agent.android.instrumentation.OkHttp3Instrumentation;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ImageUploader {

    /**
     * True only while upload is executing its HTTP call; tasks still waiting in the executor are
     * not counted, so the check in the static methods cannot see them.
     */
    private static volatile boolean uploading;

    private String pageName;
    private File imageFile;
    private String parentPage;

    ImageUploader(String pageName, String parentPage, File imageFile) {
        this.pageName = pageName;
        this.parentPage = parentPage;
        this.imageFile = imageFile;
    }

    public static boolean uploadBitmap(String pageName, String parentPage, Bitmap bitmap) {
        if (uploading) {
            return false;
        } else {
            ImageManager.getInstance().execute(new BitmapUploadTask(pageName, bitmap, parentPage));
            return true;
        }
    }

    public static boolean uploadView(String pageName, String parentPage, View view) {
        if (uploading) {
            return false;
        } else {
            // The view is drawn into a bitmap on the calling thread before scheduling; only saving
            // and sending happen in the background.
            Bitmap bitmap = ImageManager.getInstance().captureView(view);
            ImageManager.getInstance().execute(new ViewUploadTask(pageName, bitmap, parentPage));
            return true;
        }
    }

    public void upload() {
        // Without a file or page name the upload is silently skipped and the uploading flag is not
        // touched.
        if (imageFile == null) return;
        if (TextUtils.isEmpty(pageName)) return;

        // 构造请求体
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app", Sprite.getInstance().getAppKey())
                .addFormDataPart("os", "android")
                .addFormDataPart("version", Sprite.getInstance().getVersion())
                .addFormDataPart("file", imageFile.getName(), RequestBody.create(MediaType.parse("image/png"), imageFile));
        // parentPage is optional and only sent when non-empty.
        if (!TextUtils.isEmpty(parentPage)) {
            builder.addFormDataPart("parentPage", parentPage);
        }
        // The base URL can be overridden with the system property dcsdk.circle.url; img/upload is
        // appended directly, so the base needs its trailing slash.
        RequestBody body = builder.build();
        // 构造请求
        Request request = new Request.Builder()
                .url(System.getProperty("dcsdk.circle.url", "http://dc-collector.example/") + "img/upload")
                .post(body)
                .build();
        Response response = null;
        try {
            uploading = true;
            OkHttpClient okHttpClient = Sprite.getInstance().getOkHttpClient();
            response = (!(okHttpClient instanceof OkHttpClient) ? okHttpClient.newCall(request)
                    : OkHttp3Instrumentation.newCall((OkHttpClient) okHttpClient, request)).execute();
            // Reached whenever execute returns without an IOException, whatever the HTTP status,
            // so the page name is recorded even for an error response.
            Sprite.getInstance().addPageName(pageName);
        } catch (IOException e) {
            // 上传失败时忽略
        } finally {
            // The flag is cleared and the response body closed on every path, including failure,
            // so the connection is released and later uploads are allowed again.
            uploading = false;
            if (response != null && response.body() != null) {
                response.body().close();
            }
        }
    }
}
