/*
 * Holds the special coverage an article belongs to, with its title, tips and thumbnail URLs;
 * HistoryConverters turns it into one JSON column and back.
 */
package com.fentedex.news.data;

import java.util.List;

/**
 * The special coverage an article belongs to.
 */
public class SpecialCoverageVOBean {

    public String id;
    public String title;
    public String tips;
    public List<String> thumbnails;

    public String getTitle() {
        return title;
    }

    public List<String> getThumbnails() {
        return thumbnails;
    }

    public String getId() {
        return id;
    }

    public String getTips() {
        return tips;
    }
}
