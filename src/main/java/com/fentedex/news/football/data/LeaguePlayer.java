/*
 * Read-only holder for one row of a competition's scorer ranking: position, player name and
 * picture, team, and goal tally.
 */
package com.fentedex.news.football.data;

/**
 * A player of a competition's scorer ranking.
 */
public class LeaguePlayer {

    private int rank;
    private String playerName;
    private String playerLogo;
    private String teamName;
    /**
     * Goals are text, not a number.
     */
    private String goals;

    public int getRank() {
        return rank;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getPlayerLogo() {
        return playerLogo;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getGoals() {
        return goals;
    }
}
