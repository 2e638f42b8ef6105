package com.fentedex.news.data;

import java.util.List;

/**
 * The ads the API sends for a screen.
 */
public class AdsData {

    /**
     * One entry per ad spot; AdSpots.getFirstAd gives each spot's ad.
     */
    public List<AdSpots> adSpots;
}
