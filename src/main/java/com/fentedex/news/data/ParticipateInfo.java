package com.fentedex.news.data;

/**
 * Whether the user took part in a vote.
 */
public class ParticipateInfo {

    /**
     * Raw status from the API; no codes are mapped here.
     */
    public int status;
}
