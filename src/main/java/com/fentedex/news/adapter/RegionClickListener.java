/*
 * Handles a tap on a city row. It turns the captured region and city into a LocationModel, saves
 * it through LocationUtils2, and tells the adapter's listener whether the saved choice differs
 * from the location currently shown. It then reports the click to analytics.
 */
package com.fentedex.news.adapter;

import android.view.View;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.data.CityModel;
import com.fentedex.news.data.LocationModel;
import com.fentedex.news.data.RegionModel;
import com.fentedex.news.util2.LocationUtils2;

final class RegionClickListener implements View.OnClickListener {
    private final RegionModel region;
    private final CityModel city;
    private final RegionAdapter adapter;

    RegionClickListener(final RegionAdapter adapter, RegionModel stateItem, CityModel cityItem) {
        this.adapter = adapter;
        this.region = stateItem;
        this.city = cityItem;
    }

    @Override
    public final void onClick(View v) {
        RegionAdapter adapter = this.adapter;

        RegionModel region = this.region;
        CityModel city = this.city;

        LocationModel model = new LocationModel();
        model.setRegionName(region.getRegion());
        model.setCityName(city.getName());
        model.setRegionDisplayName(region.getDisplayName());
        model.setCityDisplayName(city.getDisplayName());

        // The choice is saved before the comparison, so the listener hears about a choice that is
        // already stored; isChanged is true when that choice does not equal getShowLocation().
        LocationUtils2.saveSelectedLocation(model);
        if (adapter.listener != null) {
            adapter.listener.onSelectionChanged(!model.equals(LocationUtils2.getShowLocation()));
        }

        AnalyticsReporter.reportNewsEvent(model.getCityName(), "0",
                "button_click", "local_area_area_list");
    }
}
