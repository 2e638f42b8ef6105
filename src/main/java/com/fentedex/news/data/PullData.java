/*
 * Carries the fields of one pushed or pulled notification as the server sends them, with type kept
 * as text.
 */
package com.fentedex.news.data;

/**
 * A pushed or pulled notification.
 */
public class PullData {

    public String duration;
    public String message;
    public String picUrl;
    public String postSource;
    public long pushTime;
    public String specialCoverageId;
    public String title;
    public String type;
    public String url;
}
