/*
 * Holds one league-table row as Parcelable Strings: team ID and name, logo, follow ID and type,
 * plus pL, gD and pts. writeToParcel and the protected Parcel constructor move the eight values in
 * one fixed order, and FootballStandings keeps a list of these rows in its league field.
 */
package com.fentedex.news.football.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Standings implements Parcelable {

    /**
     * Rebuilds rows through the Parcel constructor; Android requires this public static field name
     * for Parcelable types.
     */
    public static final Creator<Standings> CREATOR = new Creator<Standings>() {
        @Override
        public Standings createFromParcel(Parcel in) {
            return new Standings(in);
        }

        @Override
        public Standings[] newArray(int size) {
            return new Standings[size];
        }
    };

    private String teamId;
    private String teamName;
    private String pL;
    private String gD;
    private String pts;
    private String followId;
    private String teamLogo;

    public String getFollowType() {
        return followType;
    }

    public void setFollowType(String followType) {
        this.followType = followType;
    }

    /**
     * Declared among the accessors but parcelled last, after teamLogo.
     */
    private String followType;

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

    /**
     * The accessors keep the lowercase second letter of pL and gD (getpL, getgD), unlike
     * TeamsBean's getPL and getGD.
     */
    public String getpL() {
        return pL;
    }

    public void setpL(String pL) {
        this.pL = pL;
    }

    public String getgD() {
        return gD;
    }

    public void setgD(String gD) {
        this.gD = gD;
    }

    public String getPts() {
        return pts;
    }

    public void setPts(String pts) {
        this.pts = pts;
    }

    public String getFollowId() {
        return followId;
    }

    public void setFollowId(String followId) {
        this.followId = followId;
    }

    public String getTeamLogo() {
        return teamLogo;
    }

    public void setTeamLogo(String teamLogo) {
        this.teamLogo = teamLogo;
    }

    public Standings() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Eight writeString calls in the same order as the constructor's readString calls; null
        // Strings come back as null.
        dest.writeString(this.teamId);
        dest.writeString(this.teamName);
        dest.writeString(this.pL);
        dest.writeString(this.gD);
        dest.writeString(this.pts);
        dest.writeString(this.followId);
        dest.writeString(this.teamLogo);
        dest.writeString(this.followType);
    }

    protected Standings(Parcel in) {
        this.teamId = in.readString();
        this.teamName = in.readString();
        this.pL = in.readString();
        this.gD = in.readString();
        this.pts = in.readString();
        this.followId = in.readString();
        this.teamLogo = in.readString();
        this.followType = in.readString();
    }
}
