/*
 * Caches two device identifiers in static fields: the installation id from InstallationId and the
 * push client id reported by the push SDK.
 */
package com.fentedex.news.util;

import android.text.TextUtils;

import com.fentedex.news.App;
import com.transsion.push.IClientIdListener;
import com.transsion.push.PushManager;

public final class DeviceIds {

    private static String cachedInstallationId;

    static String pushClientId;

    public static String getInstallationId() {
        if (cachedInstallationId == null) {
            cachedInstallationId = InstallationId.getInstance().getInstallationId(App.instance);
        }
        return cachedInstallationId;
    }

    public static String getPushClientId() {

        // The request is asynchronous, so this call returns the old value, or null if there is
        // none. A later call sees the id once onSuccess has stored it, and a failure leaves the
        // field unset.
        if (TextUtils.isEmpty(pushClientId)) {
            PushManager.getInstance().getClientId(new IClientIdListener() {
                @Override
                public void onSuccess(String clientId) {
                    pushClientId = clientId;
                }

                @Override
                public void onFail(String errMsg) {
                }
            });
        }
        return pushClientId;
    }
}
