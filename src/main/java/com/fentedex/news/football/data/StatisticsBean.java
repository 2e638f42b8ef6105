/*
 * Read-only holder for a match's statistics: each team's name and logo, then a list of named
 * statistics, each holding one whole-number value per side.
 */
package com.fentedex.news.football.data;

import java.util.List;

/**
 * Statistics of a match: both teams and one value pair per statistic.
 */
public class StatisticsBean {

    private String homeName;
    private String homeLogo;
    private String awayName;
    private String awayLogo;
    private List<Statistics> statistics;

    public String getHomeName() {
        return homeName;
    }

    public String getHomeLogo() {
        return homeLogo;
    }

    public String getAwayName() {
        return awayName;
    }

    public String getAwayLogo() {
        return awayLogo;
    }

    public List<Statistics> getStatistics() {
        return statistics;
    }

    public static class Statistics {
        private String name;
        /**
         * Both sides' values sit in one entry, so a row can compare them without matching up two
         * lists.
         */
        private int homeTeamValue;
        private int awayTeamValue;

        public String getName() {
            return name;
        }

        public int getHomeTeamValue() {
            return homeTeamValue;
        }

        public int getAwayTeamValue() {
            return awayTeamValue;
        }
    }
}
