package com.fentedex.news.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentedex.news.activity.CountryManagerActivity;
import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.channel.AnalyticsManager;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.data.Country;
import com.fentedex.news.util2.LocationUtils2;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The country picker of the country screen: the current country is ticked; choosing another
 * locks the screen, switches country and language, and opens the main screen again in them.
 */
public final class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {
    private final List<Country> countries = new ArrayList<>();
    private final CountryManagerActivity activity;

    public CountryAdapter(CountryManagerActivity activity) {
        this.activity = activity;
    }

    public final void updateCountries(List<Country> list) {
        countries.clear();
        countries.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return countries.size();
    }

    @NonNull
    @Override
    public final CountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CountryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country, parent, false));
    }

    @Override
    public final void onBindViewHolder(@NonNull CountryViewHolder holder, int position) {
        final Country country = countries.get(position);
        final boolean current = TextUtils.equals(country.countryCodeName, CountryManager.getSavedCountryCode())
                && TextUtils.equals(country.languageCodeName, CountryManager.getLanguageCode());
        holder.iconView.setImageResource(country.icon);
        holder.nameView.setText(country.displayName);
        holder.successView.setVisibility(current ? View.VISIBLE : View.GONE);
        holder.progressBar.setVisibility(country.selected ? View.VISIBLE : View.GONE);
        holder.arrowView.setVisibility(current || country.selected ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current || activity.backDisabled) {
                    return;
                }
                activity.backDisabled = true;
                country.selected = true;
                notifyDataSetChanged();
                CountryManager.changeCountry(country.countryCodeName, country.languageCodeName);
                LocationUtils2.saveCountryLanguage(country.countryCodeName, country.languageCodeName);
                LocationUtils2.fetchLocalConfig((ResultListener) null);
                AnalyticsManager.initChannels();
                AnalyticsManager.getInstance().fetchChannels();
                Intent intent = new Intent(activity, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                activity.finish();
            }
        });
    }

    static final class CountryViewHolder extends RecyclerView.ViewHolder {
        final AppCompatImageView iconView;
        final TextView nameView;
        final AppCompatImageView successView;
        final AppCompatImageView arrowView;
        final ProgressBar progressBar;

        CountryViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            nameView = itemView.findViewById(R.id.tv_name);
            successView = itemView.findViewById(R.id.iv_success);
            arrowView = itemView.findViewById(R.id.iv_arrow);
            progressBar = itemView.findViewById(R.id.progress);
            itemView.findViewById(R.id.float_view).setVisibility(View.GONE);
        }
    }
}
