package com.transsion.push.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.transsion.push.service.PushIntentService;

/**
 * Starts the SDK's service on a job named by the bundle's "service_type".
 */
public final class ServiceUtils {

    public static void startTargetIntentService(Context context, Bundle bundle) {
        try {
            // A start that fails, such as a background start that newer Android refuses, is only
            // logged, and the job is lost.
            context.startService(new Intent(context, PushIntentService.class).putExtras(bundle));
        } catch (Exception e) {
            PushLogUtils.LOG.error(e);
        }
    }
}
