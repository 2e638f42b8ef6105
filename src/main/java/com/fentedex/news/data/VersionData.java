package com.fentedex.news.data;

/**
 * The newest app version the API knows.
 */
public class VersionData {

    public String versionName;
    /**
     * An int, comparable directly, unlike versionName.
     */
    public int versionCode;
    public String desc;
    public String url;
    public boolean force;
}
