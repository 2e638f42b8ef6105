/*
 * Shows the selectable countries in a RecyclerView for SplashActivity and attaches a
 * CountrySelectListener to each row while the clickable flag is set. Each bind derives a row's
 * state from the Country's selected flag and the activity's showAd flag, so the listener changes
 * those flags and calls notifyDataSetChanged to redraw every row.
 */
package com.fentedex.news.adapter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentedex.news.activity.SplashActivity;
import com.fentedex.news.data.Country;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

public final class CountryAdapter2 extends RecyclerView.Adapter {

    /**
     * Public and filled from outside; getItemCount and onBindViewHolder read it directly, so
     * callers must notify the adapter after changing it.
     */
    public List<Country> countries = new ArrayList<>();

    final SplashActivity activity;
    /**
     * Cleared by CountrySelectListener on the first tap, so later binds disable the rows instead
     * of attaching a new listener.
     */
    boolean clickable = true;

    public CountryAdapter2(SplashActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final int getItemCount() {
        return countries.size();
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CountryViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_country, parent, false));
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final CountryViewHolder vh = (CountryViewHolder) holder;
        final Country country = countries.get(position);

        vh.iconView.setImageResource(country.icon);
        vh.nameView.setText(country.displayName);

        // The success icon is hidden in both branches; a selected row shows the spinner in place
        // of the arrow.
        vh.successView.setVisibility(View.GONE);
        if (country.selected) {
            vh.arrowView.setVisibility(View.GONE);
            vh.progressBar.setVisibility(View.VISIBLE);
        } else {
            vh.progressBar.setVisibility(View.GONE);
            vh.successView.setVisibility(View.GONE);
            vh.arrowView.setVisibility(View.VISIBLE);
        }

        // The float view appears only when ads are allowed and the row is not the selected one.
        if (activity.showAd) {
            vh.floatView.setVisibility(country.selected ? View.GONE : View.VISIBLE);
        } else {
            vh.floatView.setVisibility(View.GONE);
        }

        if (!clickable) {
            vh.containerView.setEnabled(false);
            vh.containerView.setClickable(false);
        } else {
            vh.containerView.setOnClickListener(new CountrySelectListener(this, vh, country));
        }
    }

    final class CountryViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView iconView;
        TextView nameView;
        AppCompatImageView successView;
        AppCompatImageView arrowView;
        ProgressBar progressBar;
        View containerView;

        View floatView;

        CountryViewHolder(View itemView) {
            super(itemView);

            containerView = itemView;
            iconView = itemView.findViewById(R.id.iv_icon);
            nameView = itemView.findViewById(R.id.tv_name);
            successView = itemView.findViewById(R.id.iv_success);
            arrowView = itemView.findViewById(R.id.iv_arrow);
            progressBar = itemView.findViewById(R.id.progress);

            // Tints the indeterminate spinner red with SRC_IN, so the drawable's own colours are
            // replaced by the filter colour.
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#f70032"), PorterDuff.Mode.SRC_IN);

            floatView = itemView.findViewById(R.id.float_view);
        }
    }
}
