/*
 * When Firebase returns the instance ID result, sends a delete-by-device request carrying the push
 * client id and the Firebase token. The outcome goes to the callback given at construction.
 */
package com.fentedex.news.auth;

import com.fentedex.news.util.DeviceIds;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;

public final class DeleteDeviceListener implements OnSuccessListener<InstanceIdResult> {

    final AccountHelper accountHelper;

    /**
     * Raw Callback type; whatever is passed receives the delete request's response.
     */
    final Callback callback;

    public DeleteDeviceListener(AccountHelper accountHelper, Callback callback) {
        this.accountHelper = accountHelper;
        this.callback = callback;
    }

    @Override
    public void onSuccess(InstanceIdResult result) {
        String pushToken = result.getToken();
        ApiService create = ApiFactory.createService(ApiService.class);
        Call<ResponseBody> deleteByDevice = create.deleteByDevice(DeviceIds.getPushClientId(), pushToken);
        deleteByDevice.enqueue(callback);
    }
}
