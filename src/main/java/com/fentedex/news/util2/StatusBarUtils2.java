package com.fentedex.news.util2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Draws screens under a transparent status bar and sizes the views that stand in for the bar.
 */
public final class StatusBarUtils2 {

    private StatusBarUtils2() {
    }

    public static int getStatusBarHeight(Context context) {
        return DimenUtils.getStatusBarHeight(context);
    }

    /** Lays the content under a transparent status bar. */
    public static void setTranslucent(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static void initStatusBar(Activity activity) {
        setTranslucent(activity);
    }

    /** Dark status bar icons, for light screens. */
    public static void setLightMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void setLightStatusBar(Activity activity) {
        setLightMode(activity);
    }

    /** Gives holder the status bar's height, so the content below starts under the bar. */
    public static void applyStatusBarHeight(Activity activity, View holder) {
        ViewGroup.LayoutParams params = holder.getLayoutParams();
        params.height = getStatusBarHeight(activity);
        holder.setLayoutParams(params);
    }

    public static void applyStatusBarColor(Activity activity, @ColorInt int color, View holder) {
        setTranslucent(activity);
        holder.setBackgroundColor(color);
        applyStatusBarHeight(activity, holder);
    }

    /** As applyStatusBarColor, with the holder's colour at alpha (0-255) black. */
    public static void applyStatusBarHolder(Activity activity, int alpha, View holder) {
        applyStatusBarColor(activity, Color.argb(alpha, 0, 0, 0), holder);
    }

    public static void setupStatusBar(Activity activity, View holder) {
        applyStatusBarColor(activity, Color.TRANSPARENT, holder);
    }

    public static void setupStatusBar(Activity activity, int alpha, View holder) {
        applyStatusBarHolder(activity, alpha, holder);
    }
}
