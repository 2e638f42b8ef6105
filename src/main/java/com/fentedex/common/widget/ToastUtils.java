package com.fentedex.common.widget;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.fentedex.news.R;

/**
 * Toasts of the app: plain ones, and hint and error ones on their own backgrounds. The calls
 * without a context use the running application's.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        // Prefers the application context over an activity. The given context is the fallback.
        return Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context, text, duration);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getString(resId), duration);
    }

    public static Toast makeTextFromString(Context context, String text, int duration) {
        return makeText(context, text, duration);
    }

    public static Toast makeToast(Context context, String text, int duration) {
        return makeText(context, text, duration);
    }

    public static Toast makeHintText(Context context, String text, int duration) {
        return CustomToast.makeText(context, text, duration, R.drawable.toast_background);
    }

    public static Toast makeErrorText(Context context, String text, int duration) {
        return CustomToast.makeText(context, text, duration, R.drawable.toast_error_background);
    }

    /**
     * Toast needs a thread with a Looper, normally the main thread.
     */
    public static Toast showToast(String text) {
        Toast toast = makeText(application(), text, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }

    public static Toast showToastRes(int resId) {
        // The string is resolved against the application's resources and configuration.
        return showToast(application().getString(resId));
    }

    /**
     * The process's application, as the framework holds it; this module has no handle on the
     * app's own class.
     */
    @SuppressLint("PrivateApi")
    private static Application application() {
        try {
            // Reaches the hidden framework class by reflection. Any reflective failure becomes an
            // IllegalStateException.
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
