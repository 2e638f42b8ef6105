/*
 * Groups one match minute, kept as a String, with separate lists of home and away events, each
 * event holding a person and a description. EventsCategory lists the event type strings. compareTo
 * parses the minute as an integer so that lists of Timeline entries can be sorted by it.
 */
package com.fentedex.news.football.data;

import android.support.annotation.NonNull;

import java.util.ArrayList;

public class Timeline implements Comparable<Timeline> {

    private String minute;
    private ArrayList<Events> homeEvents;
    private ArrayList<Events> awayEvents;

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public ArrayList<Events> getHomeEvents() {
        return homeEvents;
    }

    public void setHomeEvents(ArrayList<Events> homeEvents) {
        this.homeEvents = homeEvents;
    }

    public ArrayList<Events> getAwayEvents() {
        return awayEvents;
    }

    public void setAwayEvents(ArrayList<Events> awayEvents) {
        this.awayEvents = awayEvents;
    }

    /**
     * 时间轴事件
     */
    public class Events {
        /**
         * Events is an inner, non-static class, so each instance is tied to an enclosing Timeline
         * and must be created through one, as in timeline.new Events().
         */
        private String eventDesc;
        private String person;

        public String getEventDesc() {
            return eventDesc;
        }

        public void setEventDesc(String eventDesc) {
            this.eventDesc = eventDesc;
        }

        public String getPerson() {
            return person;
        }

        public void setPerson(String person) {
            this.person = person;
        }
    }

    /**
     * 事件分类
     */
    public class EventsCategory {
        // 红黄卡
        public static final String RED = "Red";  // --<红卡
        public static final String YELLOW = "Yellow";// --<黄卡
        public static final String YELLOW_RED = "YellowRed"; //--<两黄变一红
        // 点球
        public static final String PENALTY = "Penalty"; //--<点球
        public static final String PENALTY_SAVED = "PenaltySaved"; // --<点球扑出
        // 换人
        public static final String PLAYER_IN = "PlayerIn"; //--<换人
        public static final String PLAYER_OUT = "PlayerOut"; //--<换人
        // 进球
        public static final String GOAL = "Goal"; //--<进球
        public static final String OWN_GOAL = "OwnGoal"; //--<乌龙
        public static final String ASSIST = "Assist"; // --<助攻
    }

    // Later minutes sort first
    @Override
    public int compareTo(@NonNull Timeline o) {
        // Integer.valueOf throws NumberFormatException when either minute is null or not a plain
        // integer. Example: minutes "12", "45" and "3" sort as 45, 12, 3, and equal minutes
        // compare as 0, so a stable sort keeps their input order.
        int i1 = Integer.valueOf(minute);
        int i2 = Integer.valueOf(o.getMinute());
        if (i1 < i2) {
            return 1;
        } else if (i1 > i2) {
            return -1;
        }
        return 0;
    }
}
