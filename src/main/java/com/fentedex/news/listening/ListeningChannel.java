/*
 * Model of one listening channel: its name, display name, icon URL and a list of category strings.
 * It can be built empty or filled from a JSON object, in which case the categories come from the
 * category1 array.
 */
package com.fentedex.news.listening;

import android.text.TextUtils;

import com.fentedex.news.data.BaseData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ListeningChannel extends BaseData {

    public String name;
    public String displayName;
    public String iconUrl;

    private List<String> categoryList = new ArrayList<>();

    public ListeningChannel() {
    }

    /**
     * A null object leaves every field null and the category list empty; a missing key leaves its
     * field null rather than an empty string.
     */
    public ListeningChannel(JSONObject json) {
        if (json != null) {
            this.name = json.optString("name", null);
            this.displayName = json.optString("displayName", null);
            this.iconUrl = json.optString("iconUrl", null);

            List<String> list = new ArrayList<>();
            JSONArray downloadUrls = json.optJSONArray("category1");
            if (downloadUrls != null) {
                for (int i = 0; i < downloadUrls.length(); i++) {
                    String category = (String) downloadUrls.opt(i);
                    // Null and empty entries are skipped, so an array of "a", "" and "b" yields
                    // two categories.
                    if (!TextUtils.isEmpty(category)) {
                        list.add(category);
                    }
                }
            }
            addCategories(list);
        }
    }

    @Override
    public String toString() {
        return "ListeningChannel{" +
                "name='" + name + '\'' +
                ", displayName='" + displayName + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", categoryList=" + categoryList +
                '}';
    }

    @Override
    public int getType() {
        return 1;
    }

    /**
     * Appends in order without removing duplicates, so passing the same list twice stores each
     * entry twice.
     */
    public void addCategories(List<String> categories) {
        categoryList.addAll(categories);
    }
}
