/*
 * Read-only holder for a match's lineups, with one TeamBean per side. Starters, substitutes and
 * absent players all build on SubBean's name, logo and shirt number. StartBean adds pitch
 * coordinates through the lineup adapter's LinesupPosition interface, and AbsenceBean adds a
 * reason.
 */
package com.fentedex.news.football.data;

import com.fentedex.news.football.adapter.BaseLinesupAdapter;

import java.util.List;

/**
 * Lineups of a match: for each team its formation, starters (placed on the pitch by x and y, in
 * percent), substitutes and absent players.
 */
public class LinesupBean {

    private TeamBean home;
    private TeamBean away;

    public TeamBean getHome() {
        return home;
    }

    public TeamBean getAway() {
        return away;
    }

    public static class TeamBean {
        private String formation;
        private List<StartBean> start;
        private List<SubBean> sub;
        private List<AbsenceBean> absence;

        public String getFormation() {
            return formation;
        }

        public List<StartBean> getStart() {
            return start;
        }

        public List<SubBean> getSub() {
            return sub;
        }

        public List<AbsenceBean> getAbsence() {
            return absence;
        }

        public static class SubBean {
            private String name;
            private String logo;
            /**
             * The shirt number is text, not an int.
             */
            private String shirtNumber;

            public String getName() {
                return name;
            }

            public String getLogo() {
                return logo;
            }

            public String getShirtNumber() {
                return shirtNumber;
            }
        }

        /**
         * Implementing LinesupPosition lets the lineup adapter place a starter from getX and getY
         * without depending on this bean's type.
         */
        public static class StartBean extends SubBean implements BaseLinesupAdapter.LinesupPosition {
            private float x;
            private float y;

            @Override
            public float getX() {
                return x;
            }

            @Override
            public float getY() {
                return y;
            }
        }

        public static class AbsenceBean extends SubBean {
            /**
             * Why the player is missing; the name, logo and shirt number come from SubBean.
             */
            private String reason;

            public String getReason() {
                return reason;
            }
        }
    }
}
