/*
 * Handles a tap on a country entry. It marks that entry as the only selected one, then switches
 * and saves the country and language codes. It then clears or reloads the location, config,
 * channel, account, push and other cached state, and finally runs a delayed step on the activity.
 * Several of these steps are handed to ThreadUtils.postToDaemon, so they may still be running
 * after onClick returns.
 */
package com.fentedex.news.activity;

import android.os.Handler;
import android.view.View;

import com.fentedex.news.adapter.ResultListener;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.channel.AnalyticsManager;
import com.fentedex.news.channel.ChannelRepository;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.country.LocaleUtils;
import com.fentedex.news.country.LocaleUtils$1;
import com.fentedex.news.country.LocaleUtils$2;
import com.fentedex.news.country.LocaleUtils$3;
import com.fentedex.news.data.Country;
import com.fentedex.news.fcm.PushHandler;
import com.fentedex.news.util2.LocationUtils2;
import com.fentedex.news.util2.ThreadUtils;

import java.util.List;

final class CountrySelectClickListener implements android.view.View.OnClickListener {
    private final MainActivity activity;
    /**
     * The same list the popup was built from; the selected flag of every entry in it is rewritten
     * on each click.
     */
    private final List countries;
    private final Country country;

    CountrySelectClickListener(MainActivity activity, List countries, Country country) {
        this.activity = activity;
        this.countries = countries;
        this.country = country;
    }

    @Override
    public void onClick(View v) {
        // Choose a country.
        MainActivity activity = this.activity;
        List<Country> countries = this.countries;
        Country country = this.country;
        LocaleUtils util = LocaleUtils.getInstance();
        // Every flag is cleared before the chosen one is set, so exactly one entry ends up
        // selected even if the list had several marked.
        for (Country item : countries) {
            item.selected = false;
        }

        country.selected = true;
        LocationUtils2.clearLocationCache();
        // The new code pair is applied and saved before the config fetch and the channel calls
        // that follow.
        CountryManager.changeCountry(country.countryCodeName, country.languageCodeName);
        LocationUtils2.saveCountryLanguage(country.countryCodeName, country.languageCodeName);
        LocationUtils2.fetchLocalConfig((ResultListener) null);
        // Report reset event.
        AnalyticsManager.initChannels();
        AnalyticsManager.getInstance().fetchChannels();

        ThreadUtils.postToDaemon(new LocaleUtils$1(util));

        // Accounts without a third-party provider are logged out when the country changes;
        // accounts that have one are kept.
        if (!AccountHelper.getInstance().thirdPartInfo.hasProvider()) {
            AccountHelper.getInstance().logout2();
        }

        ThreadUtils.postToDaemon(new LocaleUtils$2(util));
        ChannelRepository.clearChannels();

        PushHandler.InstanceHolder.getInstance().clearCache();

        // This is posted 500 ms later on the looper of the thread that handled the click, after
        // both daemon tasks were queued, and it is the only step given the activity.
        new Handler().postDelayed(new LocaleUtils$3(util, activity), 500);
    }
}
