package com.fentedex.news.football.data;

import java.util.List;

/**
 * Timeline response of a match: its status and the events, one Timeline per minute.
 */
public class TimelineModel {

    private String matchStatus;
    /**
     * One Timeline per minute, so events of the same minute share one entry.
     */
    private List<Timeline> events;

    public String getMatchStatus() {
        return matchStatus;
    }

    public List<Timeline> getEvents() {
        return events;
    }
}
