/*
 * Process-wide client that turns a report JSON string into an asynchronous addOtherReport request
 * on the shared ApiService. The private constructor builds the service once, and getInstance
 * creates the single client lazily on first use.
 */
package com.fentedex.news.detailmore;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.network.ApiFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportApiClient {

    private static ReportApiClient instance;

    private ApiService apiService;

    private ReportApiClient() {
        apiService = ApiFactory.createService(ApiService.class);
    }

    /**
     * The unlocked null check skips locking once the client exists; the second check inside the
     * class lock stops a thread that waited on the lock from building another client.
     */
    public static ReportApiClient getInstance() {
        if (instance == null) {
            synchronized (ReportApiClient.class) {
                if (instance == null) {
                    instance = new ReportApiClient();
                }
            }
        }
        return instance;
    }

    public final void reportOther(String json, final OtherReportCallback callback) {
        apiService.addOtherReport(json)
                  .enqueue(new Callback<BaseResponse>() {
                      @Override
                      public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                          // A cancelled call ends here before its response is examined.
                          if (call.isCanceled()) {
                              return;
                          }

                          if (response.isSuccessful()) {
                              BaseResponse body = response.body();


                              if (body == null || body.bizCode != 10000) {

                              }
                          }
                      }

                      @Override
                      public void onFailure(Call<BaseResponse> call, Throwable t) {

                      }
                  });
    }


    public interface OtherReportCallback {

    }

}
