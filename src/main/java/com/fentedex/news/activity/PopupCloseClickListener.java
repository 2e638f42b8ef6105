/*
 * Close button of the country popup: it dismisses popupWindow and clears showSelectPop, so the
 * popup is not offered again.
 */
package com.fentedex.news.activity;

import android.view.View;

import com.fentedex.news.util.prefs.SharedPrefsProvider;

final class PopupCloseClickListener implements android.view.View.OnClickListener {
    private final MainActivity activity;

    PopupCloseClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.popupWindow.dismiss();
        SharedPrefsProvider.getMainPrefs().edit().putBoolean(SharedPrefsProvider.showSelectPop, false).apply();
    }
}
