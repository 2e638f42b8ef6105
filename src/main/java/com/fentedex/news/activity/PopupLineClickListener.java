/*
 * Tapping the popup's first row, the current country, acts like close: the popup is dismissed and
 * showSelectPop cleared without changing country.
 */
package com.fentedex.news.activity;

import android.view.View;

import com.fentedex.news.util.prefs.SharedPrefsProvider;

final class PopupLineClickListener implements android.view.View.OnClickListener {
    private final MainActivity activity;

    PopupLineClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.popupWindow.dismiss();
        SharedPrefsProvider.getMainPrefs().edit().putBoolean(SharedPrefsProvider.showSelectPop, false).apply();
    }
}
