/*
 * Builds a toast whose view is inflated from the toast layout, with the given text on the given
 * background; the toast is returned unshown.
 */
package com.fentedex.common.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.news.R;

/**
 * A toast drawn from the app's own layout, on a given background.
 */
public final class CustomToast {

    private CustomToast() {
    }

    public static Toast makeText(Context context, int resId, int duration) {
        // Resource text on the default hint background, the same one ToastUtils.makeHintText uses.
        return makeText(context, context.getString(resId), duration, R.drawable.toast_background);
    }

    static Toast makeText(Context context, CharSequence text, int duration, @DrawableRes int background) {
        // Falls back to the given context only when it has no application context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        View view = LayoutInflater.from(app).inflate(R.layout.toast_custom, null);
        view.setBackgroundResource(background);
        ((TextView) view.findViewById(R.id.toast_text)).setText(text);
        Toast toast = new Toast(app);
        toast.setView(view);
        toast.setDuration(duration);
        return toast;
    }
}
