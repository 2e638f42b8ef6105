package com.fentedex.news.data;

/**
 * A city the user may choose for local news.
 */
public class LocationModel extends BaseData {

    public String cityDisplayName;
    public String cityName;
    public String regionName;

    @Override
    public int getType() {
        return 0;
    }

    public String getCityDisplayName() {
        return cityDisplayName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getRegionName() {
        return regionName;
    }
}
