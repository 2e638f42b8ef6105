/*
 * Logs the outcome of an unbind request as an "unbind" analytics event, with success set to 1 for
 * a 2xx response and 0 for an error response.
 */
package com.fentedex.news.auth;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class UnbindCallback implements Callback<ResponseBody> {

    final AccountHelper accountHelper;

    public UnbindCallback(AccountHelper accountHelper) {
        this.accountHelper = accountHelper;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        Answers.getInstance().logCustom(new CustomEvent("unbind").putCustomAttribute("success", response.isSuccessful() ? 1 : 0));
    }

    /**
     * Network failures, cancellations and conversion errors all land here and are logged as 0.
     */
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        Answers.getInstance().logCustom(new CustomEvent("unbind").putCustomAttribute("success", 0));
    }
}
