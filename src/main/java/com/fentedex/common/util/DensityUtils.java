package com.fentedex.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Screen metrics: dp to pixels, screen size, tablet check and an activity's liveness.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    /**
     * Rounds to the nearest pixel, so 1dp never becomes 0px on a low-density screen.
     */
    public static int dp2px(Context context, float dp) {
        // Example: 1dp at density 0.75 gives 0.75 + 0.5 = 1.25, which is 1px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dp(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Taken from the current configuration, so width and height swap with rotation.
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static boolean isTablet(Context context) {
        // Size classes are ordered small < normal < large < xlarge, so large and xlarge both count
        // as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * True for a null, finishing or destroyed activity: callbacks that arrive late skip their UI
     * work then.
     */
    public static boolean isActivityDestroyed(Activity activity) {
        // Activity.isDestroyed exists from API level 17.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isDestroyed(Activity activity) {
        return isActivityDestroyed(activity);
    }
}
