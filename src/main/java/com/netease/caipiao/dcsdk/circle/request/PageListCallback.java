package com.netease.caipiao.dcsdk.circle.request;

import com.netease.caipiao.dcsdk.Sprite;
import com.netease.caipiao.dcsdk.circle.request.response.PagesGetResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Takes the collector's list of pages it has screenshots of; once it arrives, page config is used
 * again. A failed request leaves page config off.
 */
class PageListCallback implements Callback {
    private final PageListRequest request;

    PageListCallback(PageListRequest request) {
        this.request = request;
    }

    @Override
    public void onFailure(Call call, IOException e) {
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            // A non-2xx reply yields null and leaves page config off.
            PagesGetResponse pages = response.isSuccessful() ? PagesGetResponse.parseFromJson(response.body().string()) : null;
            if (pages != null) {
                // A reply without a list still turns page config on.
                if (pages.getDataList() != null) {
                    Sprite.getInstance().getPageNames().addAll(pages.getDataList());
                }
                Sprite.getInstance().setEnablePageConfig(true);
            }
        } finally {
            // Closing in finally releases the connection even when parsing throws.
            response.close();
        }
    }
}
