/*
 * Holds one app that videos can be opened in: its id, name, logo and download URL. Each field has
 * a getter and a setter, so the object can be filled by hand as well as parsed.
 */
package com.fentedex.news.data;

/**
 * An app that videos may be opened in.
 */
public class VideoSourceApp {

    public String id;
    public String downloadUrl;
    public String logoUrl;
    public String appName;

    public String getId() {
        return id;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getAppName() {
        return appName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
