package com.fentedex.news.data;

import java.util.List;

/**
 * The ads of an ad spot.
 */
public class AdSpots {

    public List<Ads> ads;
}
