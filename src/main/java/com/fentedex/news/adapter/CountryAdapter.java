/*
 * Shows the countries handed to updateCountries and turns a tap on a row other than the current
 * one into a full country switch. updateCountries sets each Country's selected flag by comparing
 * its code with the saved country code as it copies the list. onBindViewHolder reads that flag to
 * show either the check mark or the arrow. select moves the flag, resets location, channel,
 * account and push state, and restarts MainActivity in a fresh task. The adapter writes these
 * flags into the Country objects it is given, so the caller holds the same objects and sees the
 * same flags.
 */
package com.fentedex.news.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.activity.CountryManagerActivity;
import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.channel.AnalyticsManager;
import com.fentedex.news.channel.ChannelRepository;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.data.Country;
import com.fentedex.news.fcm.PushHandler;
import com.fentedex.news.util2.LocationUtils2;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Country list of the country screen. The current country is marked; picking another one switches
 * the app to it (as the main screen's country popup does) and opens the main screen again.
 */
public final class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {

    /**
     * The hosting screen: select finishes it in both branches, and sets its backDisabled flag
     * before the switch starts.
     */
    final CountryManagerActivity activity;
    final List<Country> countries = new ArrayList<>();

    public CountryAdapter(CountryManagerActivity activity) {
        this.activity = activity;
    }

    /**
     * Replaces all rows with the given list. The code match ignores case, so "AB" marks a row
     * whose code is "ab". If no code matches, no row is marked and every row shows the arrow.
     */
    public void updateCountries(List<Country> countries) {
        this.countries.clear();
        String current = CountryManager.getSavedCountryCode();
        for (Country country : countries) {
            country.selected = country.countryCodeName.equalsIgnoreCase(current);
            this.countries.add(country);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    @NonNull
    @Override
    public CountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CountryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CountryViewHolder holder, int position) {
        final Country country = countries.get(position);
        holder.iconView.setImageResource(country.icon);
        holder.nameView.setText(country.displayName);
        holder.successView.setVisibility(country.selected ? View.VISIBLE : View.GONE);
        holder.arrowView.setVisibility(country.selected ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(country);
            }
        });
    }

    /**
     * A tap on the row that is already current only closes the screen. Otherwise the flags move to
     * the tapped row and the rest runs in order. The cached location is cleared before the new
     * country and language are saved. The channel calls follow, then a session without a
     * third-party provider is logged out, and the channel and push caches are cleared.
     * MainActivity starts last.
     */
    final void select(Country country) {
        if (country.selected) {
            activity.finish();
            return;
        }
        for (Country item : countries) {
            item.selected = false;
        }
        country.selected = true;
        notifyDataSetChanged();
        activity.backDisabled = true;
        LocationUtils2.clearLocationCache();
        CountryManager.changeCountry(country.countryCodeName, country.languageCodeName);
        LocationUtils2.saveCountryLanguage(country.countryCodeName, country.languageCodeName);
        LocationUtils2.fetchLocalConfig((ResultListener) null);
        AnalyticsManager.initChannels();
        AnalyticsManager.getInstance().fetchChannels();
        if (!AccountHelper.getInstance().thirdPartInfo.hasProvider()) {
            AccountHelper.getInstance().logout2();
        }
        ChannelRepository.clearChannels();
        PushHandler.InstanceHolder.getInstance().clearCache();
        Intent intent = new Intent(activity, MainActivity.class);
        // CLEAR_TASK only takes effect together with NEW_TASK. The two flags drop every activity
        // of the task, this screen included, so no screen built for the old country stays behind
        // the new MainActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Looks up the four views of item_country once per holder. successView and arrowView are never
     * both visible for one row.
     */
    static final class CountryViewHolder extends RecyclerView.ViewHolder {
        final AppCompatImageView iconView;
        final TextView nameView;
        final AppCompatImageView successView;
        final AppCompatImageView arrowView;

        CountryViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            nameView = itemView.findViewById(R.id.tv_name);
            successView = itemView.findViewById(R.id.iv_success);
            arrowView = itemView.findViewById(R.id.iv_arrow);
        }
    }
}
