package com.fentedex.news.country;

import android.app.Activity;
import android.content.Intent;

/**
 * The last step of a country change: opens the screen again, in the new language.
 */
public final class LocaleUtils$3 implements Runnable {

    private final Activity activity;

    public LocaleUtils$3(LocaleUtils util, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A screen already closing is not started again, so no second copy opens.
        if (activity.isFinishing()) {
            return;
        }
        LocaleUtils.setActivityLocale(activity, CountryManager.getLanguageCode());
        Intent intent = new Intent(activity, activity.getClass());
        // CLEAR_TOP drops any screens above a running copy; the new one is built in the new
        // language.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        // Ends this copy, which still shows the old language.
        activity.finish();
    }
}
