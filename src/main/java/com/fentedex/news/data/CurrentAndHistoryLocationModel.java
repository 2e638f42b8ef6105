/*
 * Carries a current location and a list of earlier locations as one BaseData item, with plain
 * getters and setters that neither copy nor check their values.
 */
package com.fentedex.news.data;

import java.util.List;

public class CurrentAndHistoryLocationModel extends BaseData {

    private LocationModel mCurrentLocation;
    private List<LocationModel> mHistoryLocations;

    public LocationModel getCurrentLocation() {
        return mCurrentLocation;
    }

    public void setCurrentLocation(LocationModel currentLocation) {
        mCurrentLocation = currentLocation;
    }

    public List<LocationModel> getHistoryLocations() {
        return mHistoryLocations;
    }

    public void setHistoryLocations(List<LocationModel> historyLocations) {
        mHistoryLocations = historyLocations;
    }

    /**
     * Returns 0 whatever the current and history fields hold.
     */
    @Override
    public int getType() {
        return 0;
    }
}
