package com.fentedex.news.data;

/**
 * Whether pushes are on for the user.
 */
public class PushResponse {

    public int result;
    public boolean isPush;
}
