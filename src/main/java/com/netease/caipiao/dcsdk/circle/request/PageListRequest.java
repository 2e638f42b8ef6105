/*
 * Asks the server, asynchronously, for the list of this app's pages and hands the result to
 * PageListCallback. fetchPageList turns off Sprite's page config first, then sends a GET with the
 * app key and filter flag as query parameters.
 */
package com.netease.caipiao.dcsdk.circle.request;

import com.netease.caipiao.dcsdk.Sprite;
import com.netease.mam.agent.android.instrumentation.OkHttp3Instrumentation;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PageListRequest {

    private String appKey;
    private boolean filter = false;
    private String query;

    private PageListRequest(String appKey, boolean filter) {
        this.appKey = appKey;
        this.filter = filter;
        // For app key abc and filter true the query is ?appkey=abc&filter=true, appended after
        // view/page/list.
        this.query = String.format("?%s=%s&%s=%s", "appkey", this.appKey, "filter", String.valueOf(this.filter));
    }

    public static void fetchPageList(boolean filter) {
        // 暂停使用PageConfig
        Sprite.getInstance().setEnablePageConfig(false);
        PageListRequest r = new PageListRequest(Sprite.getInstance().getAppKey(), filter);
        r.enqueue();
    }

    public void enqueue() {
        Request request = new Request.Builder()
                .url(System.getProperty("dcsdk.circle.url", "http://dc-collector.example/") + "view/page/list" + query)
                .get()
                .build();
        OkHttpClient okHttpClient = Sprite.getInstance().getOkHttpClient();
        (!(okHttpClient instanceof OkHttpClient) ? okHttpClient.newCall(request)
                : OkHttp3Instrumentation.newCall((OkHttpClient) okHttpClient, request)).enqueue(new PageListCallback(this));
    }
}
