package com.fentedex.news.update;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.VersionData;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reads the version from the "app_version_common_<lang>" common config (its configValue is the
 * version's JSON) and hands it to the DownloadTask.
 */
public final class DownloadCallback implements Callback<BaseResponse<JsonArray>> {
    private final DownloadTask task;

    public DownloadCallback(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(Call<BaseResponse<JsonArray>> call, Response<BaseResponse<JsonArray>> response) {
        // The checking toast is cancelled on success and on failure alike.
        if (DownloadTask.checkingToast != null) {
            DownloadTask.checkingToast.cancel();
        }
        VersionData data = null;
        try {
            // A null body, an empty array, a missing configValue or bad JSON all throw here and
            // are caught, leaving data null.
            JsonElement value = response.body().data.get(0).getAsJsonObject().get("configValue");
            data = new Gson().fromJson(value.getAsString(), VersionData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called even when parsing failed; onVersion treats null as no update.
        task.onVersion(data);
    }

    /**
     * onVersion is not called here, so no "no update" toast follows a failed request.
     */
    @Override
    public void onFailure(Call<BaseResponse<JsonArray>> call, Throwable t) {
        if (DownloadTask.checkingToast != null) {
            DownloadTask.checkingToast.cancel();
        }
    }
}
