package com.fentedex.news.data;

import java.util.List;

/**
 * The ads of an ad spot.
 */
public class AdSpots {

    public List<Ads> ads;

    public Ads getFirstAd() {
        // Null for a spot without ads, whether its list is null or empty.
        return ads == null || ads.isEmpty() ? null : ads.get(0);
    }
}
