/*
 * Holds a chosen city with its region, each as a machine name and a display name, and serves as
 * the feed's location row. Two locations count as the same when both region name and city name
 * match. Lists and sets of locations rely on this rule.
 */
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
        // the feed's location row (FeedAdapter -14)
        return -14;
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

    /** The same region and city (history, selection and picker compare locations so). */
    @Override
    public boolean equals(Object o) {
        // Display names play no part: regionName "a" with cityName "b" equals any other "a"/"b"
        // location, whatever either one displays. Objects.equals makes a null name match only
        // another null name.
        return o instanceof LocationModel && java.util.Objects.equals(regionName, ((LocationModel) o).regionName)
                && java.util.Objects.equals(cityName, ((LocationModel) o).cityName);
    }

    @Override
    public int hashCode() {
        // Hashes the same two names that equals compares, so equal locations always share a hash
        // bucket.
        return java.util.Objects.hash(regionName, cityName);
    }
}
