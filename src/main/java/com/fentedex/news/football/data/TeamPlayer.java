package com.fentedex.news.football.data;

import java.util.List;

/**
 * The players of a team that share one role (goalkeepers, defenders, ..., coach).
 */
public class TeamPlayer {

    /**
     * Names the group; it is not repeated in the players' own fields.
     */
    private String role;
    private List<PlayersBean> players;

    public String getRole() {
        return role;
    }

    public List<PlayersBean> getPlayers() {
        return players;
    }

    public static class PlayersBean {
        private String name;
        private String logo;
        /**
         * Age, country and shirt number are text and are shown as given.
         */
        private String age;
        private String country;
        private String type;
        private String shirtNumber;

        /**
         * The role of the group the player came in, set by the list that shows it.
         */
        public String role;

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }

        public String getAge() {
            return age;
        }

        public String getCountry() {
            return country;
        }

        public String getType() {
            return type;
        }

        public String getShirtNumber() {
            return shirtNumber;
        }
    }
}
