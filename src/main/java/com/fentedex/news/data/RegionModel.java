package com.fentedex.news.data;

import com.fentedex.news.base3.SectionAdapter;

import java.util.List;

/**
 * A region (state) with its cities, as the region list JSON gives it.
 */
public class RegionModel implements SectionAdapter.SectionItem {

    public String displayName;
    public String region;
    public boolean expandable;
    /**
     * Named city to match the region list JSON key; renaming it breaks parsing.
     */
    public List<CityModel> city;

    public String getDisplayName() {
        return displayName;
    }

    public String getRegion() {
        return region;
    }

    @Override
    public boolean isExpandable() {
        // Taken as sent, not derived from the size of the city list.
        return expandable;
    }

    @Override
    public List<CityModel> getCity() {
        return city;
    }
}
