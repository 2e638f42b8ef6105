/*
 * Posts a form built from Sprite's settings and the OS release to the collector's startup path. It
 * sends asynchronously through the app's OkHttp client and never reads the response body.
 */
package com.netease.caipiao.dcsdk.request;

import android.os.Build;

import com.netease.caipiao.dcsdk.Sprite;
import com.netease.mam.agent.android.instrumentation.OkHttp3Instrumentation;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Tells the collector once per process that the app started, with its key, device, channel,
 * version and system.
 */
public class StartupRequest {
    public static void send() {
        FormBody body = new FormBody.Builder()
                .add("appKey", Sprite.getInstance().getAppKey())
                .add("deviceId", Sprite.getInstance().getDeviceId())
                .add("channel", Sprite.getInstance().getChannel())
                .add("version", Sprite.getInstance().getVersion())
                .add("os", "android " + Build.VERSION.RELEASE)
                .build();
        // "startup" is appended as-is, so getEventReportUrl must end with a slash for it to form
        // its own path segment.
        Request request = new Request.Builder().url(Sprite.getInstance().getEventReportUrl() + "startup").post(body).build();
        // enqueue runs the call on OkHttp's dispatcher threads, so send returns at once.
        OkHttp3Instrumentation.newCall(Sprite.getInstance().getOkHttpClient(), request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing the response frees its connection for reuse. A failure ends the call
                // with nothing recorded.
                response.close();
            }
        });
    }
}
