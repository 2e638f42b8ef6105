/*
 * Builds and binds the current-location row of a region list. The row shows the current location's
 * city name and a FlowLayout of history locations, and it mirrors the arrow and location icons in
 * right-to-left layouts. Tapping a history tag saves that tag as the selected location, while
 * tapping the current-location area removes the saved selection and reads current_location. Both
 * taps tell the listener whether the chosen location differs from LocationUtils2.getShowLocation()
 * and report a click event.
 */
package com.fentedex.news.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.news.viewholder.LocationViewHolder;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.base3.ViewHolderFactory;
import com.fentedex.news.data.CurrentAndHistoryLocationModel;
import com.fentedex.news.data.LocationModel;
import com.fentedex.news.offline.FlowLayout;
import com.fentedex.news.util2.LocationUtils2;
import com.fentedex.news.util2.RtlUtils;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.google.gson.Gson;
import com.transsnet.news.more.common.R;

public final class LocationAreaDelegate implements ViewHolderFactory {
    private Context context;
    /**
     * Used only as the row label. The click handlers never update it.
     */
    private LocationModel currentLocation;
    private Gson gson;
    CurrentAndHistoryLocationModel locationHistory;
    RegionAdapter.OnRegionSelectedListener listener;

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new LocationViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_area_current_location, parent, false));
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
        // Holders of any other type are left unbound. A new LocationTagAdapter is built from the
        // history list on each bind.
        if (viewHolder instanceof LocationViewHolder) {
            LocationViewHolder holder = (LocationViewHolder) viewHolder;
            holder.locationText.setText(this.currentLocation.getCityDisplayName());
            // Icons are replaced only for right-to-left layouts; left-to-right keeps the icons set
            // by the layout.
            if (RtlUtils.isRtl()) {
                holder.arrowIcon.setImageResource(R.drawable.arrow_left_back);
                holder.locationIcon.setImageResource(R.drawable.near_right_to_left);
            }
            LocationTagAdapter adapter = new LocationTagAdapter(this.locationHistory.getHistoryLocations());
            holder.flowLayout.setAdapter(adapter);
            holder.flowLayout.setOnItemClickListener(new FlowLayout.ItemClickListener() {
                @Override
                public final void onItemClick(View view, int position) {
                    // The tapped position indexes the live history list, so that list must still
                    // match the one the adapter was built from.
                    LocationModel history = (LocationModel) LocationAreaDelegate.this.locationHistory.getHistoryLocations().get(position);
                    // A null history entry is passed to saveSelectedLocation as well and is then
                    // reported as no change.
                    LocationUtils2.saveSelectedLocation(history);
                    if (history != null) {
                        if (LocationAreaDelegate.this.listener != null) {
                            // Reports true only when the chosen location does not equal the one
                            // currently shown; picking the city already shown reports false.
                            LocationAreaDelegate.this.listener.onSelectionChanged(!history.equals(LocationUtils2.getShowLocation()));
                        }
                    } else if (LocationAreaDelegate.this.listener != null) {
                        LocationAreaDelegate.this.listener.onSelectionChanged(false);
                    }
                    AnalyticsReporter.reportNewsEvent(null, "0", "button_click", "local_area_history");
                }
            });
            holder.locationContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Gson gson = LocationAreaDelegate.this.gson;
                    String string = SharedPrefsProvider.getMainPrefs().getString("current_location", null);
                    // The current location is read fresh from current_location rather than from
                    // the field; Gson returns null when no value is stored.
                    LocationModel current = (LocationModel) gson.fromJson(string, LocationModel.class);
                    LocationUtils2.fillDisplayNames(current);
                    // The selection is removed before the comparison, so getShowLocation is read
                    // after the removal.
                    LocationUtils2.removeSelectedLocation();
                    if (current != null) {
                        if (LocationAreaDelegate.this.listener != null) {
                            LocationAreaDelegate.this.listener.onSelectionChanged(!current.equals(LocationUtils2.getShowLocation()));
                        }
                    } else if (LocationAreaDelegate.this.listener != null) {
                        LocationAreaDelegate.this.listener.onSelectionChanged(false);
                    }
                    AnalyticsReporter.reportNewsEvent(null, "0", "button_click", "local_area_current_location");
                }
            });
        }
    }

    public LocationAreaDelegate(Context context, LocationModel currentLocation, CurrentAndHistoryLocationModel historyLocationModel, RegionAdapter.OnRegionSelectedListener listener) {
        this.context = context;
        this.currentLocation = currentLocation;
        this.locationHistory = historyLocationModel;
        this.listener = listener;
        this.gson = new Gson();
    }
}
