/*
 * Handles a tap on a country row: it locks the list, shows this row's spinner, switches country
 * and language, refreshes analytics channels and local config, moves SplashActivity on, and stores
 * prompt flags.
 */
package com.fentedex.news.adapter;

import android.content.SharedPreferences;
import android.view.View;

import com.fentedex.news.channel.AnalyticsManager;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.data.Country;
import com.fentedex.news.util2.LocationUtils2;
import com.fentedex.news.util.prefs.SharedPrefsProvider;

final class CountrySelectListener implements View.OnClickListener {

    private final CountryAdapter2 adapter;
    private final CountryAdapter2.CountryViewHolder holder;
    private final Country country;

    CountrySelectListener(CountryAdapter2 adapter, CountryAdapter2.CountryViewHolder holder, Country country) {
        this.adapter = adapter;
        this.holder = holder;
        this.country = country;
    }

    @Override
    public void onClick(View v) {
        // Set before notifyDataSetChanged so the rebind disables every row instead of attaching
        // new listeners.
        adapter.clickable = false;
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.arrowView.setVisibility(View.GONE);

        CountryManager.changeCountry(country.countryCodeName, country.languageCodeName);

        // With showAd now true, the rebind shows the float view on each row whose country is not
        // selected.
        adapter.activity.showAd = true;
        adapter.notifyDataSetChanged();

        AnalyticsManager.initChannels();
        AnalyticsManager.getInstance().fetchChannels();

        LocationUtils2.saveCountryLanguage(country.countryCodeName, country.languageCodeName);
        // Passing null means no result callback is given for the config fetch.
        LocationUtils2.fetchLocalConfig((ResultListener) null);
        adapter.activity.goToNextScreen();

        SharedPreferences mainPrefs = SharedPrefsProvider.getMainPrefs();
        mainPrefs.edit()
                .putBoolean(SharedPrefsProvider.commonShowSelectWindow, false)
                .putBoolean(SharedPrefsProvider.commonShowSelectTip, true)
                .apply();
    }
}
