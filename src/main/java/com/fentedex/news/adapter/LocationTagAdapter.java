/*
 * FlowAdapter over a list of LocationModel entries. It creates one LocationHistoryItemView per
 * entry and labels it with the city display name that LocationUtils2.fillDisplayNames fills in
 * just before the name is read.
 */
package com.fentedex.news.adapter;

import android.view.View;

import com.fentedex.news.data.LocationModel;
import com.fentedex.news.offline.FlowAdapter;
import com.fentedex.news.offline.FlowLayout;
import com.fentedex.news.util2.LocationUtils2;
import com.fentedex.news.widget.LocationHistoryItemView;

import java.util.List;

public final class LocationTagAdapter extends FlowAdapter {
    @Override
    public final View createView(FlowLayout parent, Object data) {
        // Each item is cast to LocationModel, so the list must hold only locations.
        LocationModel model = (LocationModel) data;
        LocationUtils2.fillDisplayNames(model);
        LocationHistoryItemView view = new LocationHistoryItemView(parent.getContext());
        view.setText(model.getCityDisplayName());
        return view;
    }

    public LocationTagAdapter(List<LocationModel> locationList) {
        super(locationList);
    }
}
