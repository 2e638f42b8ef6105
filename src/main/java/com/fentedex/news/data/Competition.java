package com.fentedex.news.data;

import java.util.List;

/**
 * A football competition with its teams.
 */
public class Competition {

    public String id;
    public String competitionName;
    public List<Team> teams;

    /**
     * A team that the user may follow.
     */
    public static class Team {
        public String teamName;
        public String teamLogo;
        public String followId;
        public boolean isFollowed;
        /** Set by the team picker from the competition that lists the team. */
        public String competitionName;

        /**
         * Named isIsFollowed after the field isFollowed; renaming it changes the bean property
         * name.
         */
        public boolean isIsFollowed() {
            return isFollowed;
        }

        /**
         * Changes only the local flag, not the followId or the competition.
         */
        public void setIsFollowed(boolean isFollowed) {
            this.isFollowed = isFollowed;
        }

        public String getTeamName() {
            return teamName;
        }

        public String getTeamLogo() {
            return teamLogo;
        }

        public String getFollowId() {
            return followId;
        }
    }
}
