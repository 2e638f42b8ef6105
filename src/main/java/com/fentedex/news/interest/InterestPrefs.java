/*
 * Keeps interest choices in the main shared preferences: gender, picked hobby names, the interest
 * list as Gson JSON, and flags about extra interests. A static list caches the interests;
 * getInterests fills it lazily and setInterests replaces it. buildExtraInfoJson puts these
 * together with the network type, deep link data and a liked team into one JSON string.
 */
package com.fentedex.news.interest;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.fentedex.news.remoteconfig.RemoteConfigManager;
import com.fentedex.news.data.InterestEntity;
import com.fentedex.news.util2.NetworkMonitor2;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InterestPrefs {
    /**
     * getInterests returns this same instance, so callers see any later changes to it.
     */
    public static ArrayList<InterestEntity> interests = new ArrayList();
    private static Gson gson = new Gson();

    // -1 when no gender has been picked
    public static int getGender() {
        return SharedPrefsProvider.getMainPrefs().getInt("interest_gender", -1);
    }

    public static void setPickedHobbies(String value) {
        SharedPrefsProvider.getMainPrefs().edit().putString("pick_interest_list", value).apply();
    }

    /**
     * Prefs are read only while the cache is empty; if nothing is stored or the list is empty, the
     * cache stays empty and the next call reads again.
     */
    public static List<InterestEntity> getInterests() {
        if (interests.size() == 0) {
            String json = SharedPrefsProvider.getMainPrefs().getString("interest_list", "");
            List<InterestEntity> list = (List) gson.fromJson(json, new TypeToken<List<InterestEntity>>() {
            }.getType());
            if (list != null && list.size() > 0) {
                interests.addAll(list);
            }
        }
        return interests;
    }

    /**
     * An empty list is ignored and both the cache and the stored JSON stay as they were; otherwise
     * the cache is refilled before saving.
     */
    public static void setInterests(@NonNull List<InterestEntity> interests) {
        if (interests.size() > 0) {
            InterestPrefs.interests.clear();
            InterestPrefs.interests.addAll(interests);
            try {
                String result = new Gson().toJson(interests);
                SharedPrefsProvider.getMainPrefs().edit().putString("interest_list", result).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setAddExtraInterests(boolean add) {
        SharedPrefsProvider.getMainPrefs().edit().putBoolean("add_extra_interests", add).apply();
    }

    /**
     * Reads show_add_extra_interests, which defaults to true; setAddExtraInterests writes the
     * separate add_extra_interests key, which buildExtraInfoJson reads.
     */
    public static boolean shouldShowExtraInterests() {
        boolean result = false;
        if (getInterests().size() > 0 && SharedPrefsProvider.getMainPrefs().getBoolean("show_add_extra_interests", true)) {
            result = true;
        }
        return result;
    }

    /**
     * Gender and hobbies are added only when add_extra_interests is on, and gender is left out at
     * -1; on a JSONException, the fields already put are still returned.
     */
    public static String buildExtraInfoJson() {
        JSONObject information = new JSONObject();
        try {
            if (SharedPrefsProvider.getMainPrefs().getBoolean("add_extra_interests", false)) {
                int gender = getGender();
                if (gender != -1) {
                    information.put("gender", gender);
                }
                JSONArray hobbies = new JSONArray();
                for (String hobby : getPickedHobbies()) {
                    hobbies.put(hobby);
                }
                information.put("hobbies", hobbies);
            }
            String deepLinkData = SharedPrefsProvider.getMainPrefs().getString("deep_link_data", null);
            // Deep link data and the liked team are used once: each is cleared after being added,
            // so a second call leaves them out.
            if (!TextUtils.isEmpty(deepLinkData)) {
                information.put("deep_link_data", deepLinkData);
                SharedPrefsProvider.getMainPrefs().edit().remove("deep_link_data").apply();
            }
            information.put("netType", NetworkMonitor2.getInstance().networkName);
            String team = RemoteConfigManager.getLikeTeam();
            if (!TextUtils.isEmpty(team)) {
                information.put("football_team", new JSONArray(team));
                RemoteConfigManager.setLikeTeam("");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return information.toString();
    }

    /**
     * add_extra_interests and deep_link_data are not removed here.
     */
    public static void clearAll() {
        interests.clear();
        SharedPrefsProvider.getMainPrefs().edit().remove("pick_interest_list").remove("interest_gender").remove("interest_list").remove("show_add_extra_interests").apply();
    }

    /**
     * Example: a stored "a,b" gives a fixed-size list [a, b]; a stored empty string gives one
     * empty entry; no stored value gives an empty list.
     */
    public static List<String> getPickedHobbies() {
        String value = SharedPrefsProvider.getMainPrefs().getString("pick_interest_list", null);
        if (value != null) {
            return Arrays.asList(value.split(","));
        }
        return Collections.emptyList();
    }

    public static void setGender(int gender) {
        SharedPrefsProvider.getMainPrefs().edit().putInt("interest_gender", gender).apply();
    }
}
