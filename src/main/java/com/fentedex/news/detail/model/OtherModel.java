package com.fentedex.news.detail.model;

/**
 * A state row: -1 no related videos, -3 no more comments, -4 comments failed to load, other
 * codes a failed video load.
 */
public class OtherModel {
    /**
     * VideoDetailAdapter picks the row's text from this; 0 counts as a failed video load.
     */
    public int code;
}
