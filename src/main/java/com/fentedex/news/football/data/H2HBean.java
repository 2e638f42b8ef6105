/*
 * Data holder for a match's head-to-head response, read only through getters. Past meetings come
 * as one list of games, while recent and future games each carry both teams' names, logos and game
 * lists in the shared TeamGamesBean shape. Each game is a MatchesBean: its private fields are read
 * through getters, and its public fields are set by the list that shows it.
 */
package com.fentedex.news.football.data;

import java.util.List;

/**
 * Head-to-head response of a match: the two teams' past meetings, their recent games and their
 * future games.
 */
public class H2HBean {

    private PastGamesBean pastGames;
    private RecentGamesBean recentGames;
    private FutureGamesBean futureGames;

    public PastGamesBean getPastGames() {
        return pastGames;
    }

    public RecentGamesBean getRecentGames() {
        return recentGames;
    }

    public FutureGamesBean getFutureGames() {
        return futureGames;
    }

    public static class PastGamesBean {
        private List<MatchesBean> matches;

        public List<MatchesBean> getMatches() {
            return matches;
        }
    }

    /**
     * Games of each team, with the team's name and logo.
     */
    public static class TeamGamesBean {
        private String homeName;
        private String homeLogo;
        private List<MatchesBean> homeMatches;
        private String awayName;
        private String awayLogo;
        private List<MatchesBean> awayMatches;

        public String getHomeName() {
            return homeName;
        }

        public String getHomeLogo() {
            return homeLogo;
        }

        public List<MatchesBean> getHomeMatches() {
            return homeMatches;
        }

        public String getAwayName() {
            return awayName;
        }

        public String getAwayLogo() {
            return awayLogo;
        }

        public List<MatchesBean> getAwayMatches() {
            return awayMatches;
        }
    }

    /**
     * Adds no members, so recent and future games are read the same way while remaining separate
     * types.
     */
    public static class RecentGamesBean extends TeamGamesBean {
    }

    public static class FutureGamesBean extends TeamGamesBean {
    }

    /**
     * One game; the public fields are filled by the list that shows it (type 0 is a team header,
     * 1 a game).
     */
    public static class MatchesBean {
        private long startTime;
        private String homeName;
        /**
         * Scores are held as text, not numbers, so a caller shows them as they are.
         */
        private String homeScore;
        private String awayName;
        private String awayScore;
        private String status;

        /**
         * These four public fields have no getters and are written directly by the code that
         * builds the rows.
         */
        public String groupName;
        public String teamName;
        public String teamLogo;
        public int type;

        public long getStartTime() {
            return startTime;
        }

        public String getHomeName() {
            return homeName;
        }

        public String getHomeScore() {
            return homeScore;
        }

        public String getAwayName() {
            return awayName;
        }

        public String getAwayScore() {
            return awayScore;
        }

        public String getStatus() {
            return status;
        }
    }
}
