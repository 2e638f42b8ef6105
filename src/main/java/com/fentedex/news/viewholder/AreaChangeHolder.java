/*
 * Shows a row naming the city in the saved current location; a tap clears the selected location
 * and asks the hosting list to reload. refresh reads the "current_location" string from the main
 * preferences and parses it with Gson into a LocationModel. It fills in display names and puts the
 * city name into a formatted hint with a tinted icon at the start. initView sets areaText and
 * rootView, so it has to run before refresh.
 */
package com.fentedex.news.viewholder;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.data.LocationModel;
import com.fentedex.news.fragment.ArticleListFragment;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.fentedex.news.util2.DrawableUtils;
import com.fentedex.news.util2.LocationUtils2;
import com.fentedex.news.util2.TextFormatter;
import com.google.gson.Gson;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class AreaChangeHolder extends ArticleViewHolder2 {
    private View rootView;
    private TextView areaText;
    private final Context context;
    private Gson gson;
    /**
     * Kept so the click handler can check, at click time, whether the host is an
     * ArticleListFragment.
     */
    private Fragment fragment2;

    public AreaChangeHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
        this.context = activity;
        gson = new Gson();
        fragment2 = fragment;
    }

    @Override
    public void initView(@NonNull View itemView) {
        areaText = itemView.findViewById(R.id.area_change_text);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is cleared before the reload is requested. Only an
                // ArticleListFragment host reloads; any other fragment just loses the selection.
                LocationUtils2.removeSelectedLocation();
                if (fragment2 instanceof ArticleListFragment) {
                    ArticleListFragment articleListFragment = (ArticleListFragment) fragment2;
                    articleListFragment.loadData(true);
                }
                // Reported on every tap, whether or not a reload was started.
                AnalyticsReporter.reportNewsEvent(null,"0",
                        "button_click",
                        "local_news_change_city_toast");

            }
        });
        rootView = itemView;
    }

    @Override
    public void refresh() {
        areaText.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableUtils.getTintedDrawable(context,
                R.drawable.click_change_area,context.getResources().getColor(R.color.area_change_hint)), null,null,null);
        SharedPreferences mainPrefs = SharedPrefsProvider.getMainPrefs();
        String savedLocation = mainPrefs.getString("current_location", null);
        // The stored value is a JSON form of LocationModel; display names are filled in after
        // parsing and before the city name is read.
        LocationModel locationModel = gson.fromJson(savedLocation, LocationModel.class);
        LocationUtils2.fillDisplayNames(locationModel);
        areaText.setText(TextFormatter.getFormattedString(context, R.string.local_area_change_hint, locationModel.getCityDisplayName()));
        // Visibility is set on every refresh, so the row shows whatever state the recycled view
        // had before.
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindPayloads(List payloads) {

    }
}
