/*
 * Holds standings in two shapes, with an int competitionType alongside. A league table is a list
 * of Standings rows. A cup is made of playoff Matches plus named groups of team rows. The outer
 * class is a plain bean, but CupBean and its nested GroupBean and TeamsBean are Parcelable, so cup
 * data can be passed between Android components. Each one writes its fields to a Parcel in a fixed
 * order that its Parcel constructor reads back in the same order.
 */
package com.fentedex.news.football.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FootballStandings {

    /**
     * Stored and returned as given; nothing in this class ties its value to whether cup or league
     * is filled.
     */
    private int competitionType;
    private CupBean cup;
    private List<Standings> league;

    public CupBean getCup() {
        return cup;
    }

    public void setCup(CupBean cup) {
        this.cup = cup;
    }

    public int getCompetitionType() {
        return competitionType;
    }

    public void setCompetitionType(int competitionType) {
        this.competitionType = competitionType;
    }

    public List<Standings> getLeague() {
        return league;
    }

    public void setLeague(List<Standings> league) {
        this.league = league;
    }


    public static class CupBean implements Parcelable {
        /**
         * Public static CREATOR required by the Parcelable contract; it delegates to the protected
         * Parcel constructor, which must read in writeToParcel's order.
         */
        public static final Creator<CupBean> CREATOR = new Creator<CupBean>() {
            @Override
            public CupBean createFromParcel(Parcel in) {
                return new CupBean(in);
            }

            @Override
            public CupBean[] newArray(int size) {
                return new CupBean[size];
            }
        };
        private List<Match> playoff;
        private List<GroupBean> group;

        public List<Match> getPlayoff() {
            return playoff;
        }

        public void setPlayoff(List<Match> playoff) {
            this.playoff = playoff;
        }

        public List<GroupBean> getGroup() {
            return group;
        }

        public void setGroup(List<GroupBean> group) {
            this.group = group;
        }

        public CupBean() {
        }

        /**
         * Zero means no file descriptors are among the parcelled contents.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeTypedList writes a count, then each element's own fields. A null list is
            // written as count -1 and comes back null from createTypedArrayList, so null survives
            // the round trip.
            dest.writeTypedList(this.playoff);
            dest.writeTypedList(this.group);
        }

        /**
         * Reads playoff before group to match writeToParcel; swapping the order on one side only
         * would feed Match bytes to the GroupBean creator.
         */
        protected CupBean(Parcel in) {
            this.playoff = in.createTypedArrayList(Match.CREATOR);
            this.group = in.createTypedArrayList(GroupBean.CREATOR);
        }

        public static class GroupBean implements Parcelable {
            public static final Creator<GroupBean> CREATOR = new Creator<GroupBean>() {
                @Override
                public GroupBean createFromParcel(Parcel in) {
                    return new GroupBean(in);
                }

                @Override
                public GroupBean[] newArray(int size) {
                    return new GroupBean[size];
                }
            };

            private String groupName;
            private List<TeamsBean> teams;

            public String getGroupName() {
                return groupName;
            }

            public void setGroupName(String groupName) {
                this.groupName = groupName;
            }

            public List<TeamsBean> getTeams() {
                return teams;
            }

            public void setTeams(List<TeamsBean> teams) {
                this.teams = teams;
            }

            public GroupBean() {
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.groupName);
                // Unlike the typed lists in CupBean, writeList goes through writeValue, which tags
                // each element with its type and, for a Parcelable, its class name.
                dest.writeList(this.teams);
            }

            protected GroupBean(Parcel in) {
                this.groupName = in.readString();
                // The list is created first because readList fills an existing list, and the
                // TeamsBean class loader resolves the class names written by writeList. A null
                // teams list written by writeList therefore reads back as this empty list, not
                // null.
                this.teams = new ArrayList<TeamsBean>();
                in.readList(this.teams, TeamsBean.class.getClassLoader());
            }

            public static class TeamsBean implements Parcelable {
                public static final Creator<TeamsBean> CREATOR = new Creator<TeamsBean>() {
                    @Override
                    public TeamsBean createFromParcel(Parcel in) {
                        return new TeamsBean(in);
                    }

                    @Override
                    public TeamsBean[] newArray(int size) {
                        return new TeamsBean[size];
                    }
                };

                /**
                 * All eight row fields are Strings parcelled in declaration order, so any numeric
                 * value stays as text and is never parsed here.
                 */
                private String d;
                private String gD;
                private String l;

                private String pL;
                private String pts;

                private String teamId;
                private String teamName;
                private String w;

                public String getD() {
                    return d;
                }

                public void setD(String d) {
                    this.d = d;
                }

                public String getGD() {
                    return gD;
                }

                public void setGD(String gD) {
                    this.gD = gD;
                }

                public String getL() {
                    return l;
                }

                public void setL(String l) {
                    this.l = l;
                }

                public String getPL() {
                    return pL;
                }

                public void setPL(String pL) {
                    this.pL = pL;
                }

                public String getPts() {
                    return pts;
                }

                public void setPts(String pts) {
                    this.pts = pts;
                }

                public String getTeamId() {
                    return teamId;
                }

                public void setTeamId(String teamId) {
                    this.teamId = teamId;
                }

                public String getTeamName() {
                    return teamName;
                }

                public void setTeamName(String teamName) {
                    this.teamName = teamName;
                }

                public String getW() {
                    return w;
                }

                public void setW(String w) {
                    this.w = w;
                }

                public TeamsBean() {
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    // The write order must match the Parcel constructor field for field, because
                    // readString hands back values by position, not by name.
                    dest.writeString(this.d);
                    dest.writeString(this.gD);
                    dest.writeString(this.l);
                    dest.writeString(this.pL);
                    dest.writeString(this.pts);
                    dest.writeString(this.teamId);
                    dest.writeString(this.teamName);
                    dest.writeString(this.w);
                }

                /**
                 * A null String written by writeString reads back as null here.
                 */
                protected TeamsBean(Parcel in) {
                    this.d = in.readString();
                    this.gD = in.readString();
                    this.l = in.readString();
                    this.pL = in.readString();
                    this.pts = in.readString();
                    this.teamId = in.readString();
                    this.teamName = in.readString();
                    this.w = in.readString();
                }
            }
        }
    }


}
