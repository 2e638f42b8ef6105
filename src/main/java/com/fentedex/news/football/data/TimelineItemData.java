/*
 * Holds one match timeline entry as plain strings: a minute plus two mirrored sets of fields, one
 * for the home side and one for the away side. Each set has an event description, the player of an
 * ordinary event, and the incoming and outgoing players of a substitution. Getters and setters
 * store and return values unchanged with no checks, so any field stays null until it is set.
 */
package com.fentedex.news.football.data;

/**
 * 单个事件
 */
public class TimelineItemData {
    /**
     * Kept as text, so the minute is shown as given and is never parsed or compared here.
     */
    private String minute;
    private String homeEventDesc;//主队首先事件
    private String homePlayerNormal;//主队首先事件的球员
    private String homePlayerIn;//主队换人进来的球员
    private String homePlayerOut;//主队换人出去的球员
    private String awayEventDesc;//客队首先事件
    private String awayPlayerNormal;//客队首先事件的球员
    private String awayPlayerIn;//客队换人进来的球员
    private String awayPlayerOut;//客队换人出去的球员

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }


    public String getHomeEventDesc() {
        return homeEventDesc;
    }

    public void setHomeEventDesc(String homeEventDesc) {
        this.homeEventDesc = homeEventDesc;
    }

    public String getHomePlayerNormal() {
        return homePlayerNormal;
    }

    public void setHomePlayerNormal(String homePlayerNormal) {
        this.homePlayerNormal = homePlayerNormal;
    }

    public String getHomePlayerIn() {
        return homePlayerIn;
    }

    public void setHomePlayerIn(String homePlayerIn) {
        this.homePlayerIn = homePlayerIn;
    }

    public String getHomePlayerOut() {
        return homePlayerOut;
    }

    public void setHomePlayerOut(String homePlayerOut) {
        this.homePlayerOut = homePlayerOut;
    }

    public String getAwayEventDesc() {
        return awayEventDesc;
    }

    public void setAwayEventDesc(String awayEventDesc) {
        this.awayEventDesc = awayEventDesc;
    }

    public String getAwayPlayerNormal() {
        return awayPlayerNormal;
    }

    public void setAwayPlayerNormal(String awayPlayerNormal) {
        this.awayPlayerNormal = awayPlayerNormal;
    }

    public String getAwayPlayerIn() {
        return awayPlayerIn;
    }

    public void setAwayPlayerIn(String awayPlayerIn) {
        this.awayPlayerIn = awayPlayerIn;
    }

    public String getAwayPlayerOut() {
        return awayPlayerOut;
    }

    public void setAwayPlayerOut(String awayPlayerOut) {
        this.awayPlayerOut = awayPlayerOut;
    }
}
