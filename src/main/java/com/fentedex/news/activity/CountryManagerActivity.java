/*
 * Shows a country picker inside a card sized to 70% of the screen height. It lists the countries
 * grouped under the code "common", or every country when that group is empty. Taps on the close
 * button, the surrounding layout and the back image all go through onBackPressed, which does
 * nothing while backDisabled is set. When started with the "show_close" extra set to true, the
 * close button appears and an analytics event carrying the saved country code is reported.
 */
package com.fentedex.news.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.news.adapter.CountryAdapter;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.base.BaseActivity2;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.data.Country;
import com.fentedex.news.guide.SpacingDecoration;
import com.fentedex.news.util2.DimenUtils;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.transsnet.news.more.common.R;

import java.util.List;

public class CountryManagerActivity extends BaseActivity2 implements View.OnClickListener {
    private RecyclerView countryList;

    /**
     * While true, onBackPressed returns early, so neither the system back key nor any click
     * handled in onClick can close the screen.
     */
    public boolean backDisabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_manager);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignore) {}

        countryList = (RecyclerView) findViewById(R.id.country_list);

        CardView cardView = (CardView) findViewById(R.id.cv_cardview);
        ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
        // The card height comes from the screen height, not the layout; for example, a 1920 px
        // tall screen gives a 1344 px card.
        layoutParams.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.7f);
        cardView.setLayoutParams(layoutParams);

        // A tap on the outer layout is routed through onClick to onBackPressed, so tapping around
        // the card dismisses the screen.
        findViewById(R.id.constraintLayout).setOnClickListener(this);

        CountryAdapter adapter = new CountryAdapter(this);
        countryList.addItemDecoration(new SpacingDecoration(
                DimenUtils.dp2px(this, 8), DimenUtils.dp2px(this, 8), 0));
        countryList.setAdapter(adapter);

        // Falls back to the full country list when no country is grouped under "common", so the
        // list is not left empty.
        List<Country> commonCountry = CountryManager.getCountriesByCode("common");
        if (commonCountry.size() > 0) {
            adapter.updateCountries(commonCountry);
        } else {
            adapter.updateCountries(CountryManager.getCountries());
        }

        View closeView = findViewById(R.id.close);
        if (getIntent().getBooleanExtra("show_close", false)) {
            closeView.setVisibility(View.VISIBLE);


            ReportEvent.ReportEventBuilder reb = new ReportEvent.ReportEventBuilder();
            reb.action = "action_main_select_lan";
            reb.actionParam = CountryManager.getSavedCountryCode();
            AnalyticsReporter.reportEvent(reb.build());

        } else {
            closeView.setVisibility(View.GONE);
        }
        // This prefs flag is cleared on every creation, whether or not the close button is shown.
        SharedPrefsProvider.getMainPrefs().edit().putBoolean(SharedPrefsProvider.commonShowSelectWindow, false).apply();

        closeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // All three ids share one exit path, so backDisabled gates each of them the same way.
        if (id == R.id.close || id == R.id.constraintLayout || id == R.id.img_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if (backDisabled) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations after finishing removes the exit transition.
        overridePendingTransition(0, 0);
    }
}
