/*
 * Reports whether the app-op for starting activities from the background is in the allowed mode
 * for this app, on KitKat and above. The op constant and checkOpNoThrow are looked up by
 * reflection.
 */
package com.fentedex.news.fcm.appops;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;

import com.fentedex.news.util2.DeviceUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class AppOpsUtils {
    public static boolean isBackgroundStartAllowed(Context context) {
        if (!DeviceUtils.isKitKatOrAbove()) {
            return false;
        }
        // -1 is not MODE_ALLOWED, so any exception during the lookup or the call leaves it
        // unchanged and the method returns false.
        int mode = -1;
        try {
            Class clazz = Class.forName(AppOpsManager.class.getName());
            Method checkMethod = clazz.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
                    String.class);
            //此值在 hide 包中
            Field opField = clazz.getDeclaredField("OP_BACKGROUND_START_ACTIVITY");
            // The field is static, so the argument passed to get is ignored.
            int opValue = (Integer) opField.get(Integer.class);
            AppOpsManager manager = (AppOpsManager) context.getSystemService("appops");
            mode = (int) checkMethod.invoke(manager, opValue, Binder.getCallingUid(), context
                    .getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return AppOpsManager.MODE_ALLOWED == mode;
    }
}
