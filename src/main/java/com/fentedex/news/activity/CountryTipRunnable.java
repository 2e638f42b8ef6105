/*
 * Decides whether the main activity should show a country hint, and shows at most one popup,
 * anchored below meContainer. In common mode, a preference flag triggers a one-time text tip;
 * failing that, a second flag opens CountryManagerActivity. Otherwise a two-row popup for
 * switching country is shown, but only when showSelectPop is set and the common list has exactly
 * two entries. Each popup path clears its flag before showing, so the hint is offered once even if
 * showing fails or the activity is finishing.
 */
package com.fentedex.news.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.widget.PopupWindowCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentedex.news.country.CountryManager;
import com.fentedex.news.country.LocaleUtils;
import com.fentedex.news.data.Country;
import com.fentedex.news.util2.RtlUtils;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.transsnet.news.more.common.R;

import java.util.List;

final class CountryTipRunnable implements Runnable {
    private final MainActivity activity;

    CountryTipRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity activity = this.activity;
        // In common mode the tip flag wins over the selection-window flag, and if neither flag is
        // set nothing happens.
        if (CountryManager.isCommonMode()) {
            if (SharedPrefsProvider.getMainPrefs().getBoolean(SharedPrefsProvider.commonShowSelectTip, false)) {
                // A popup that is already visible is left in place rather than replaced.
                if (null != activity.popupWindow && activity.popupWindow.isShowing()) {
                    return;
                }
                TextView textView = new TextView(activity);
                textView.setTextSize(14);
                textView.setLayoutParams(new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setTextColor(0xFFFFFFFF);
                textView.setGravity(Gravity.CENTER);
                textView.setText(activity.getResources().getString(R.string.show_change_country_tip));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    textView.setTextAppearance(R.style.FontStyleNormal);
                } else {
                    textView.setTextAppearance(activity, R.style.FontStyleNormal);
                }
                textView.setBackgroundResource(R.drawable.pop_offline);
                activity.popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The offset is measured from meContainer's left edge: 20% of its width in
                // left-to-right layouts, while in RTL the tip's right edge lands at 80%. For
                // example, with width 500 and a tip 150 wide, RTL gives -150 + 400 = 250 and
                // left-to-right gives 100.
                int width = activity.meContainer.getMeasuredWidth();
                int xOffset = 0;
                if (RtlUtils.isRtl(activity)) {
                    textView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    xOffset = (int) (-textView.getMeasuredWidth() + width * 0.8F);
                } else {
                    xOffset = (int) (width * 0.2);
                }
                // A transparent background plus focusable and outside-touchable settings let a tap
                // outside the popup dismiss it.
                activity.popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
                activity.popupWindow.setFocusable(true);
                activity.popupWindow.setOutsideTouchable(true);
                // The flag is cleared before the tip is shown, so it is offered only once whether
                // or not it appears.
                SharedPrefsProvider.getMainPrefs().edit().putBoolean(SharedPrefsProvider.commonShowSelectTip, false).apply();
                if (!activity.isFinishing()) {
                    PopupWindowCompat.showAsDropDown(activity.popupWindow, activity.meContainer, xOffset, 0, Gravity.BOTTOM);
                }
            } else if (SharedPrefsProvider.getMainPrefs().getBoolean(SharedPrefsProvider.commonShowSelectWindow, false)) {
                Intent countryIntent = new Intent(activity, CountryManagerActivity.class);
                countryIntent.putExtra("show_close", true);
                activity.startActivity(countryIntent);
            }
            return;
        }
        if (!SharedPrefsProvider.getMainPrefs().getBoolean(SharedPrefsProvider.showSelectPop, false)) {
            return;
        }
        // A common list with a single entry leaves nothing to switch to.
        List commonList = CountryManager.getCountriesByCode("common");
        if (commonList.size() == 1) {
            return;
        }
        if (null != activity.popupWindow && activity.popupWindow.isShowing()) {
            return;
        }
        List<Country> countries = CountryManager.getCountriesByCode("common");
        // The popup has exactly two rows, so any count other than two shows nothing.
        if (countries.size() != 2) {
            return;
        }

        View view = activity.getLayoutInflater().inflate(R.layout.item_info_country, null, false);
        activity.popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int width = activity.meContainer.getMeasuredWidth();
        int xOffset = 0;
        if (RtlUtils.isRtl(activity)) {
            view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // RTL uses 70% of the width here: a width of 500 and a popup 200 wide give -200 + 350
            // = 150.
            xOffset = (int) (-view.getMeasuredWidth() + width * 0.7F);
        } else {
            xOffset = (int) (width * 0.2);
        }

        // country2 is shown on the first line; country1 is the one offered for switching.
        Country country1 = countries.get(0);
        Country country2 = null;
        // If index 0 matches the current operatorId, it becomes the shown country and index 1 is
        // offered. Otherwise index 0 is offered and index 1 is shown, whether or not it matches.
        if (TextUtils.equals(country1.operatorId, CountryManager.getOperatorId())) {
            country2 = country1;
            country1 = countries.get(1);
        } else {
            country2 = countries.get(1);
        }

        // The close button and the first row only dismiss the popup; only the second row switches,
        // to country1.
        view.findViewById(R.id.pop_close).setOnClickListener(new PopupCloseClickListener(this.activity));
        view.findViewById(com.facebook.R.id.line1).setOnClickListener(new PopupLineClickListener(this.activity));
        View.OnClickListener listener = new CountrySelectClickListener(this.activity, countries, country1);
        view.findViewById(R.id.line2).setOnClickListener(listener);

        TextView textView1 = view.findViewById(R.id.name_1);
        LocaleUtils util = LocaleUtils.getInstance();
        // Row one shows the label for the current country and row two the label for the
        // alternative, both built from languageCodeName.
        textView1.setText(util.getSelectLabel(country2.languageCodeName));
        TextView textView2 = view.findViewById(R.id.name_2);
        util = LocaleUtils.getInstance();
        textView2.setText(util.getSelectLabel(country1.languageCodeName));
        this.activity.popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.activity.popupWindow.setFocusable(true);
        this.activity.popupWindow.setOutsideTouchable(true);

        // The flag is cleared before showing, which keeps this popup to a single appearance.
        SharedPrefsProvider.getMainPrefs().edit().putBoolean(SharedPrefsProvider.showSelectPop, false).apply();

        if (!activity.isFinishing()) {
            // Showing is skipped once the activity is finishing, and any exception is printed
            // instead of thrown.
            try {
                PopupWindowCompat.showAsDropDown(this.activity.popupWindow, this.activity.meContainer, xOffset, 0, Gravity.BOTTOM);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return;
    }
}
