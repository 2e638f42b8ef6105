/*
 * Keeps local-news location state in the main shared preferences. It downloads the region and city
 * list into "local_area_list", derives the default city from it, and resolves which city's
 * followId to show from the selected, current or default location. Selected and history entries
 * use keys prefixed by the stored "cn_per" and "lan_per" values, which saveCountryLanguage writes.
 * Locations and lists are stored as Gson JSON strings. Every lookup matches a location by region
 * name and then city name against the stored region list.
 */
package com.fentedex.news.util2;

import android.text.TextUtils;

import com.fentedex.news.activity.ResultCallbacks;
import com.fentedex.news.adapter.ResultListener;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.CityModel;
import com.fentedex.news.data.LocationModel;
import com.fentedex.news.data.RegionModel;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class LocationUtils2 {

    public static boolean isLocationEnabled;

    private static Gson gson = new Gson();
    /**
     * Returns a new list with location first and at most five entries. An equal existing entry is
     * moved to the front instead of being duplicated. historyList itself is changed in the move
     * and trim cases. Null inputs give an empty list, and an empty history gives just [location].
     */
    private static List<LocationModel> addToHistory(List<LocationModel> historyList, LocationModel location) {
        List<LocationModel> historys = new ArrayList<>();
        if(historyList == null || location == null) {
            return historys;
        }

        if(historyList.size() == 0) {
            historys.add(location);
            return historys;
        }

        for(int i = 0; i < historyList.size(); i++) {
            if(location.equals(historyList.get(i))) {
                LocationModel temp = historyList.remove(i);
                historyList.add(0, temp);
                historys.addAll(historyList);
                return historys;
            }
        }
        // Example: with [a,b,c,d,e] and a new x, subList keeps [a,b,c,d]. x is inserted through
        // that view, giving [x,a,b,c,d], and those five are copied out.
        if(historyList.size() >= 5) {
            historyList = historyList.subList(0, 4);
        }
        historyList.add(0, location);
        historys.addAll(historyList);
        return historys;
    }

    /**
     * Holds the most recent config request; each fetchLocalConfig call replaces it.
     */
    private static Call<BaseResponse<JsonArray>> localConfigCall;
    /**
     * Requests the "local_city_list" config for the current operator. On success it stores the
     * configValue string as the region list, refreshes the saved default location and passes the
     * raw string to listener.onMessage. A non-cancelled call that fails in any way ends in
     * listener.onError.
     */
    public static void fetchLocalConfig(final ResultListener listener) {
        JSONArray jsonArray = new JSONArray();
        JSONObject object = new JSONObject();
        try {
            object.put("appId", "common");
            object.put("namespace", "application");
            object.put("configKey", "local_city_list");
            object.put("operId", CountryManager.getOperatorId());
        } catch (JSONException ignored) {}
        jsonArray.put(object);
        // The Retrofit call is created and enqueued inside the task given to
        // ThreadUtils.postToMain, not directly on the calling thread.
        ThreadUtils.postToMain(() -> {
            localConfigCall = ApiFactory.createService(ApiService.class).getCommonConfig(jsonArray.toString());
            localConfigCall.enqueue(new Callback<BaseResponse<JsonArray>>() {
                @Override
                public void onResponse(Call<BaseResponse<JsonArray>> call, Response<BaseResponse<JsonArray>> response) {
                    // A cancelled call ends without notifying the listener at all.
                    if(call.isCanceled()) {
                        return;
                    }
                    if(response.isSuccessful()) {
                        BaseResponse<JsonArray> responseBody = response.body();
                        // bizCode 10000 marks a good reply. Only the first array element is read,
                        // and an empty array is treated as a failed reply.
                        if(responseBody != null && responseBody.bizCode == 10000 && responseBody.data != null && responseBody.data.size() > 0) {
                            JsonArray data = responseBody.data;
                            JsonObject jsonObject = data.get(0).getAsJsonObject();
                            if(jsonObject.get("configValue") != null) {
                                String result = jsonObject.get("configValue").getAsString();
                                // getDefaultLocation below reads this same key. apply() updates
                                // the in-memory preferences at once, so that read already sees the
                                // new list.
                                SharedPrefsProvider.getMainPrefs().edit().putString("local_area_list", result).apply();
                                LocationUtils2.getDefaultLocation();
                                if(listener != null) {
                                    listener.onMessage(result);
                                }
                                return;
                            }
                        }
                    }
                    // HTTP errors, a wrong bizCode, an empty array and a missing configValue all
                    // land here with a null Throwable, so onError may receive null.
                    onFailure(call, null);
                }

                @Override
                public void onFailure(Call<BaseResponse<JsonArray>> call, Throwable t) {
                    if(listener != null) {
                        listener.onError(t);
                    }
                }
            });
        });
    }

    /**
     * Fill displayName
     */
    public static void fillDisplayNames(LocationModel location) {
        // Does nothing when the region list is missing or empty, or when the location lacks a
        // region or city name. Otherwise an exact region-and-city match copies both display names
        // and returns.
        List<RegionModel> regionModelList = getRegionList();
        if(regionModelList == null || regionModelList.size() <= 0 || location == null || TextUtils.isEmpty(location.getRegionName()) || TextUtils.isEmpty(location.getCityName())) {
            return;
        }
        for(int i = 0; i < regionModelList.size(); i++) {
            if(location.getRegionName().equals(regionModelList.get(i).getRegion()) &&
                    regionModelList.get(i).getCity() != null && regionModelList.get(i).getCity().size() > 0) {
                for(int j = 0; j < regionModelList.get(i).getCity().size(); j++) {
                    if(location.getCityName().equals(regionModelList.get(i).getCity().get(j).getName())) {
                        location.setRegionDisplayName(regionModelList.get(i).getDisplayName());
                        location.setCityDisplayName(regionModelList.get(i).getCity().get(j).getDisplayName());
                        return;
                    }
                }
            }
        }
        // With no match, the location is overwritten with a default city. The loop does not stop
        // at the first default, so if several cities are flagged the last one in list order wins,
        // unlike getDefaultLocation, which takes the first.
        for(int i = 0; i < regionModelList.size(); i++) {
            if(regionModelList.get(i).getCity() != null && regionModelList.get(i).getCity().size() > 0) {
                for(int j = 0; j < regionModelList.get(i).getCity().size(); j++) {
                    CityModel cityModel = regionModelList.get(i).getCity().get(j);
                    if(cityModel.isDefault()) {
                        location.setCityName(cityModel.getName());
                        location.setCityDisplayName(cityModel.getDisplayName());
                        location.setRegionName(regionModelList.get(i).getRegion());
                        location.setRegionDisplayName(regionModelList.get(i).getDisplayName());
                    }
                }
            }
        }
    }

    /**
     * Returns null when "local_area_list" is unset or empty, so callers must check for null as
     * well as for an empty list.
     */
    public static List<RegionModel> getRegionList() {
        String regionListJson = SharedPrefsProvider.getMainPrefs().getString("local_area_list", null);
        List<RegionModel> regionModelList = null;
        if(!TextUtils.isEmpty(regionListJson)) {
            regionModelList = gson.fromJson(regionListJson, new TypeToken<List<RegionModel>>() {}.getType());
        }
        return regionModelList;
    }

    /**
     * Uses the same region-then-city match as fillDisplayNames. Returns false whenever the list or
     * either name is missing.
     */
    private static boolean containsLocation(LocationModel location) {
        List<RegionModel> regionModelList = LocationUtils2.getRegionList();
        if(regionModelList == null || regionModelList.size() <= 0 || location == null || TextUtils.isEmpty(location.getRegionName()) || TextUtils.isEmpty(location.getCityName())) {
            return false;
        }
        for(int i = 0; i < regionModelList.size(); i++) {
            if(location.getRegionName().equals(regionModelList.get(i).getRegion()) &&
                    regionModelList.get(i).getCity() != null && regionModelList.get(i).getCity().size() > 0) {
                for(int j = 0; j < regionModelList.get(i).getCity().size(); j++) {
                    if(location.getCityName().equals(regionModelList.get(i).getCity().get(j).getName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Get the followId that you want to follow.
     * @return followId
     */
    public static String resolveFollowId(ResultCallbacks.BooleanCallback callback) {
        // The key joins the two stored prefix strings with "selected_location". If a prefix is
        // unset, string concatenation inserts the text "null", as in "nullnullselected_location".
        String locationJsonKeyInPrefs = SharedPrefsProvider.getMainPrefs().getString("cn_per", null) +
                SharedPrefsProvider.getMainPrefs().getString("lan_per", null) + "selected_location";
        String locationJson = SharedPrefsProvider.getMainPrefs().getString(locationJsonKeyInPrefs, null);
        String locationJsonCurrent = SharedPrefsProvider.getMainPrefs().getString("current_location", null);
        // When the selected JSON equals the current JSON, the stored selection is deleted.
        // locationJson still holds it, though, so this call goes on using it.
        if(TextUtils.equals(locationJsonCurrent, locationJson)) {
            removeSelectedLocation();
        }

        // Gson returns null for a null string, so locationCurrent is null when no current location
        // is stored.
        LocationModel locationCurrent = gson.fromJson(locationJsonCurrent, LocationModel.class);
        if(locationCurrent != null && !TextUtils.isEmpty(locationJson)) {
            LocationModel selected = gson.fromJson(locationJson, LocationModel.class);
            // The callback receives true only when the current location is in the region list and
            // the saved selection differs from it. It is not called when either location is
            // missing, and it must be non-null when it is called.
            boolean gpsDisable = containsLocation(locationCurrent) && selected != null && !selected.equals(locationCurrent);
            callback.onResult(gpsDisable);
        }
        boolean currentContained = containsLocation(locationCurrent);
        String report = currentContained && locationCurrent != null ? locationCurrent.getCityName() : null;
        // Reports the current city name, or null when that city is absent or not in the region
        // list, on every call and before any followId lookup.
        AnalyticsReporter.reportNewsEvent(report, "0", "user_num", "local_auto_city");

        /**
         * If locationJson is empty, fall back to the current or the default location
         */
        if(TextUtils.isEmpty(locationJson)) {
            // With no selection, a listed current location is used. Otherwise the saved
            // "local_default_location" is used, which stays null until getDefaultLocation has
            // stored one.
            if(!currentContained) {
                String locationDefault = SharedPrefsProvider.getMainPrefs().getString("local_default_location", null);
                locationJson = locationDefault;
            } else {
                locationJson = locationJsonCurrent;
            }
        }

        /**
         * Find followId by region name and city name
         */
        LocationModel showLocation = gson.fromJson(locationJson, LocationModel.class);
        // With no usable location there is no followId, and neither "show_location" nor the
        // history is changed.
        if (showLocation == null) {
            return null;
        }
        if(showLocation != null) {
            String cityName = showLocation.getCityName();
            String regionName = showLocation.getRegionName();
            List<RegionModel> regionList = getRegionList();
            // Only a full region-and-city match saves the shown location and the history and
            // returns the city's followId. With no match the method returns null and writes
            // nothing.
            if(!TextUtils.isEmpty(regionName) && !TextUtils.isEmpty(cityName) && regionList != null && regionList.size() > 0) {
                for(int i = 0; i < regionList.size(); i++) {
                    if(regionName.equals(regionList.get(i).getRegion())) {
                        List<CityModel> cityList = regionList.get(i).getCity();
                        if(cityList != null && cityList.size() > 0) {
                            for(int j = 0; j < cityList.size(); j++) {
                                if(cityName.equals(cityList.get(j).getName())) {
                                    String followId = cityList.get(j).getFollowId();
                                    SharedPrefsProvider.getMainPrefs().edit().putString("show_location", gson.toJson(showLocation)).apply();
                                    /**
                                     * Save the location to the history list.
                                     */
                                    String keyName = SharedPrefsProvider.getMainPrefs().getString("cn_per", null) +
                                            SharedPrefsProvider.getMainPrefs().getString("lan_per", null) + "history_location";
                                    // History is stored under the same country-and-language prefix
                                    // plus "history_location". A missing entry starts a fresh
                                    // list, and addToHistory keeps at most five entries, newest
                                    // first.
                                    String json = SharedPrefsProvider.getMainPrefs().getString(keyName, null);
                                    List<LocationModel> historyList;
                                    if(!TextUtils.isEmpty(json)) {
                                        historyList = gson.fromJson(json, new TypeToken<List<LocationModel>>() {}.getType());
                                    } else {
                                        historyList = new ArrayList<>();
                                    }
                                    historyList = addToHistory(historyList, showLocation);
                                    SharedPrefsProvider.getMainPrefs().edit().putString(keyName,gson.toJson(historyList)).apply();

                                    return followId;
                                }
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Get the default location and save it to prefs.
     */
    public static LocationModel getDefaultLocation() {
        // Scans regions and then their cities in list order and takes the first city flagged as
        // default. It saves that city as "local_default_location" and returns it. It returns null
        // when the list is missing or no city is flagged, and in that case the saved value is left
        // as it was.
        List<RegionModel> regionList = getRegionList();
        if(regionList == null || regionList.size() == 0) {
            return null;
        }
        //get default_city_name
        for(int i = 0; i < regionList.size(); i++) {
            RegionModel region = regionList.get(i);
            if(region != null && region.getCity() != null && region.getCity().size() > 0) {
                for(int j = 0; j < region.getCity().size(); j++) {
                    CityModel city = region.getCity().get(j);
                    if(city.isDefault()) {
                        LocationModel defaultLocation = new LocationModel();
                        defaultLocation.setRegionName(region.getRegion());
                        defaultLocation.setCityName(city.getName());
                        defaultLocation.setRegionDisplayName(region.getDisplayName());
                        defaultLocation.setCityDisplayName(city.getDisplayName());
                        SharedPrefsProvider.getMainPrefs().edit().putString("local_default_location", gson.toJson(defaultLocation)).apply();
                        return defaultLocation;
                    }
                }
            }
        }
        return null;
    }

    /**
     * ResetCityList.
     */
    public static void markSelectedCity(List<RegionModel> regionList) {
        // Sets the selected flag on the city matching "show_location" and clears it on every other
        // city, changing the passed list in place. When no shown location is stored, existing
        // flags are left untouched.
        if(regionList == null || regionList.size() == 0) {
            return;
        }
        LocationModel location = gson.fromJson(SharedPrefsProvider.getMainPrefs().getString("show_location", null), LocationModel.class);
        if(location != null && location.getRegionName() != null && location.getCityName() != null) {
            for(int i = 0; i < regionList.size(); i++) {
                if(regionList.get(i).getCity() != null && regionList.get(i).getCity().size() > 0) {
                    for(int j = 0; j < regionList.get(i).getCity().size(); j++) {
                        if(location.getRegionName().equals(regionList.get(i).getRegion()) &&
                                location.getCityName().equals(regionList.get(i).getCity().get(j).getName())) {
                            regionList.get(i).getCity().get(j).setSelected(true);
                        } else {
                            regionList.get(i).getCity().get(j).setSelected(false);
                        }
                    }
                }
            }
        }
    }

    public static void clearNewsCache() {
        // Removes the cached local article list from the channel cache preferences.
        // clearLocationCache removes a key of the same name from the main preferences instead.
        SharedPrefsProvider.getChannelCachePrefs().edit().remove("local_news_article_list").apply();
    }

    public static LocationModel getShowLocation() {
        return gson.fromJson(SharedPrefsProvider.getMainPrefs().getString("show_location", null), LocationModel.class);
    }

    public static void saveSelectedLocation(LocationModel location) {
        // Writes under the same country-and-language key that resolveFollowId reads and
        // removeSelectedLocation deletes. After saveCountryLanguage changes the prefixes, all
        // three point at a different entry.
        SharedPrefsProvider.getMainPrefs().edit().putString(SharedPrefsProvider.getMainPrefs().getString("cn_per", null) + SharedPrefsProvider.getMainPrefs().getString("lan_per", null) + "selected_location", gson.toJson(location)).apply();
    }

    public static void removeSelectedLocation() {
        SharedPrefsProvider.getMainPrefs().edit().remove((SharedPrefsProvider.getMainPrefs().getString("cn_per", null) +
                SharedPrefsProvider.getMainPrefs().getString("lan_per", null)) + "selected_location").apply();
    }

    public static void saveLastFollowId(String lastFollowId) {
        // Stored under a fixed key, not under the country-and-language prefix.
        SharedPrefsProvider.getMainPrefs().edit().putString("local_last_follow_id", lastFollowId).apply();
    }

    public static String getLastFollowId() {
        return  SharedPrefsProvider.getMainPrefs().getString("local_last_follow_id", null);
    }

    public static LocationModel getCurrentLocation() {
        return gson.fromJson(SharedPrefsProvider.getMainPrefs().getString("current_location", null), LocationModel.class);
    }

    public static void clearLocationCache() {
        // Clears the shown location and the last followId. The selected location, history, default
        // location and region list are kept.
        SharedPrefsProvider.getMainPrefs().edit()
                .remove("show_location")
                .remove("local_news_article_list")
                .remove("local_last_follow_id").apply();
    }

    public static void saveCountryLanguage(String country, String language) {
        // Sets the prefixes used by the selected and history keys. Entries stored under the old
        // pair remain in preferences.
        SharedPrefsProvider.getMainPrefs().edit()
                .putString("cn_per", country)
                .putString("lan_per", language)
                .apply();
    }
}
