package com.fentedex.news.data;

/**
 * A city the user may choose for local news.
 */
public class LocationModel extends BaseData {

    public String cityDisplayName;
    public String cityName;
    public String regionName;
    public String regionDisplayName;

    public void setCityDisplayName(String cityDisplayName) {
        this.cityDisplayName = cityDisplayName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setRegionDisplayName(String regionDisplayName) {
        this.regionDisplayName = regionDisplayName;
    }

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
