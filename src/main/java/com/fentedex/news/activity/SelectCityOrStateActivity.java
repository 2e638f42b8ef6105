/*
 * Lets the user pick a region. It loads the region list from LocationUtils2, or if that is empty,
 * from the local config by callback. It marks the selected city and feeds the list to a
 * RegionAdapter. It then builds a header from the current location (or the default one) and a
 * location history read from main prefs under a country-plus-language key. When a selection
 * arrives, the activity clears the location flag and, if the area changed, the news cache. It then
 * returns the result and closes with a slide animation.
 */
package com.fentedex.news.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentedex.news.adapter.LocationAreaDelegate;
import com.fentedex.news.adapter.RegionAdapter;
import com.fentedex.news.adapter.ResultListener;
import com.fentedex.news.base.BaseActivity2;
import com.fentedex.news.data.CurrentAndHistoryLocationModel;
import com.fentedex.news.data.LocationModel;
import com.fentedex.news.data.RegionModel;
import com.fentedex.news.util2.LocationUtils2;
import com.fentedex.news.util2.StatusBarUtils2;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

public class SelectCityOrStateActivity extends BaseActivity2 implements View.OnClickListener, RegionAdapter.OnRegionSelectedListener {
    List<RegionModel> regions = new ArrayList<>();
    RegionAdapter adapter;
    /**
     * One Gson instance parses both the region JSON and the cached location history.
     */
    Gson gson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignore) {

        }

        setContentView(R.layout.activity_select_city_or_state);

        // Translucent, light status bar styling is applied only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils2.setTranslucent(this);
            StatusBarUtils2.setLightMode(this);
        }
        gson = new Gson();
        findViewById(R.id.iv_close).setOnClickListener(this);

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_area_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RegionAdapter();
        adapter.listener = this;
        recyclerView.setAdapter(adapter);

        // A null or empty region list triggers the local config fetch; otherwise the list is
        // marked and shown at once.
        regions = LocationUtils2.getRegionList();
        if (regions != null && regions.size() != 0) {
            LocationUtils2.markSelectedCity(regions);
            adapter.setRegions(regions);
            adapter.notifyDataSetChanged();
        } else {
            LocationUtils2.fetchLocalConfig(new ResultListener() {
                @Override
                public void onMessage(String data) {
                    // Ignores results that arrive after the activity has started finishing.
                    if (isFinishing()) {
                        return;
                    }

                    // The fetched JSON becomes the region list, which is then marked and pushed to
                    // the adapter the same way as a non-empty region list.
                    regions = gson.fromJson(data, new TypeToken<List<RegionModel>>(){}.getType());
                    LocationUtils2.markSelectedCity(regions);
                    adapter.setRegions(regions);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable e) {

                }
            });
        }

        CurrentAndHistoryLocationModel model = new CurrentAndHistoryLocationModel();
        LocationModel location = LocationUtils2.getCurrentLocation();
        LocationUtils2.fillDisplayNames(location);
        // Falls back to the default location; when both are null no header is built.
        if (location == null) {
            location = LocationUtils2.getDefaultLocation();
        }

        if (location != null) {
            model.setCurrentLocation(location);
            List<LocationModel> historyLocations = new ArrayList<>();
            // The key joins the country pref, the language pref and "history_location"; for values
            // A and B the key is "ABhistory_location". An absent pref becomes the text "null"
            // through Java string concatenation.
            String cacheKey = SharedPrefsProvider.getMainPrefs().getString("cn_per", null)
                    + SharedPrefsProvider.getMainPrefs().getString("lan_per", null) + "history_location";
            String historyLocationsCache = SharedPrefsProvider.getMainPrefs().getString(cacheKey, null);
            // With no cached history, the header gets an empty list.
            if (historyLocationsCache != null) {
                historyLocations = gson.fromJson(historyLocationsCache, new TypeToken<List<LocationModel>>(){}.getType());
            }
            model.setHistoryLocations(historyLocations);

            // The delegate reports the user's choice back through onSelectionChanged.
            LocationAreaDelegate headerDelegate = new LocationAreaDelegate(this, location, model, SelectCityOrStateActivity.this::onSelectionChanged);
            adapter.headerHidden = false;
            // A freshly built delegate never equals the stored reference, so each onCreate assigns
            // it and refreshes the list.
            if (adapter.headerDelegate != headerDelegate) {
                adapter.headerDelegate = headerDelegate;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (viewId == R.id.iv_close) {
            onBackPressed();
        }
    }

    @Override
    public void onSelectionChanged(boolean isAreaChanged) {
        // Any selection clears the isLocationEnabled flag; the news cache is cleared only when the
        // area actually changed.
        LocationUtils2.isLocationEnabled = false;
        if (isAreaChanged) {
            LocationUtils2.clearNewsCache();
        }
        // The result carries "is_area_changed", added to the intent that launched this screen.
        setResult(RESULT_OK, getIntent().putExtra("is_area_changed", isAreaChanged));
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish on every close, including the close button through
        // onBackPressed, so the slide animations always apply.
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }
}
