/*
 * Represents one football match as a Parcelable bean holding identifiers, competition and team
 * names, logos, scores, start-time strings, a status string, a subscribe flag and a public
 * isExposure flag. Values are kept as Strings exactly as set, with no parsing or validation.
 * equals and hashCode work field by field with null-safe checks. writeToParcel and the protected
 * Parcel constructor move twenty-two values in one fixed order, which lets a Match travel inside
 * Parcels and nest in CupBean's playoff list.
 */
package com.fentedex.news.football.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Match implements Parcelable {

    /**
     * Status strings; matchStatus is a plain String, and nothing in this class restricts it to
     * these values or compares it against them.
     */
    public static final String FIXTURE = "Fixture";
    public static final String POSTPONED = "Postponed";
    public static final String PLAYING = "Playing";
    public static final String PLAYED = "Played";
    public static final String CANCEL = "Cancel";
    public static final String UNCERTAIN = "Uncertain";

    /**
     * Public mutable flag outside the getter and setter pattern; it is parcelled last but takes no
     * part in equals or hashCode.
     */
    public boolean isExposure;

    /**
     * Used by createTypedArrayList in CupBean and by Android's Parcelable lookup to rebuild Match
     * objects through the protected Parcel constructor.
     */
    public static final Creator<Match> CREATOR = new Creator<Match>() {
        @Override
        public Match createFromParcel(Parcel in) {
            return new Match(in);
        }

        @Override
        public Match[] newArray(int size) {
            return new Match[size];
        }
    };

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Parcelled after competitionFollowId but neither compared in equals nor hashed, so two
     * matches that differ only in language are equal and have equal hashes.
     */
    private String language;

    public String getCompetitionFollowId() {
        return competitionFollowId;
    }

    public void setCompetitionFollowId(String competitionFollowId) {
        this.competitionFollowId = competitionFollowId;
    }

    private String competitionFollowId;

    public String getStartTimestr() {
        return startTimestr;
    }

    public void setStartTimestr(String startTimestr) {
        this.startTimestr = startTimestr;
    }

    private String startTimestr;

    public String getGroupTime() {
        return groupTime;
    }

    public void setGroupTime(String groupTime) {
        this.groupTime = groupTime;
    }

    private String groupTime;

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    public String getMatchIndex() {
        return matchIndex;
    }

    public void setMatchIndex(String matchIndex) {
        this.matchIndex = matchIndex;
    }

    public String getCompetitionId() {
        return competitionId;
    }

    public void setCompetitionId(String competitionId) {
        this.competitionId = competitionId;
    }

    public String getCompetitionName() {
        return competitionName;
    }

    public void setCompetitionName(String competitionName) {
        this.competitionName = competitionName;
    }

    public String getHomeFollowId() {
        return homeFollowId;
    }

    public void setHomeFollowId(String homeFollowId) {
        this.homeFollowId = homeFollowId;
    }

    public String getHomeName() {
        return homeName;
    }

    public void setHomeName(String homeName) {
        this.homeName = homeName;
    }

    public String getHomeLogo() {
        return homeLogo;
    }

    public void setHomeLogo(String homeLogo) {
        this.homeLogo = homeLogo;
    }

    public String getHomeScore() {
        return homeScore;
    }

    public void setHomeScore(String homeScore) {
        this.homeScore = homeScore;
    }

    public String getAwayFollowId() {
        return awayFollowId;
    }

    public void setAwayFollowId(String awayFollowId) {
        this.awayFollowId = awayFollowId;
    }

    public String getAwayName() {
        return awayName;
    }

    public void setAwayName(String awayName) {
        this.awayName = awayName;
    }

    public String getAwayLogo() {
        return awayLogo;
    }

    public void setAwayLogo(String awayLogo) {
        this.awayLogo = awayLogo;
    }

    public String getAwayScore() {
        return awayScore;
    }

    public void setAwayScore(String awayScore) {
        this.awayScore = awayScore;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getMatchStatus() {
        return matchStatus;
    }

    public void setMatchStatus(String matchStatus) {
        this.matchStatus = matchStatus;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getPlayingShowTime() {
        return playingShowTime;
    }

    public void setPlayingShowTime(String playingShowTime) {
        this.playingShowTime = playingShowTime;
    }

    /**
     * Every field except subscribe is a String, scores and times included, so they come back
     * exactly as set with no number parsing.
     */
    private String matchId;
    private String matchIndex;
    private String competitionId;
    private String competitionName;
    private String homeFollowId;
    private String homeName;
    private String homeLogo;
    private String homeScore;
    private String awayFollowId;
    private String awayName;
    private String awayLogo;
    private String awayScore;
    private boolean subscribe;
    private String startTime;
    private String matchStatus;
    private String postId;
    private String playingShowTime;

    @Override
    public boolean equals(Object o) {
        // After the identity short-circuit, getClass is compared rather than using instanceof, so
        // a subclass instance never equals a plain Match.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Match match = (Match) o;

        if (subscribe != match.subscribe) return false;
        // Each check follows the same null-safe pattern: if this field is null the other must be
        // null too, otherwise String.equals decides. The first mismatch returns false.
        if (matchId != null ? !matchId.equals(match.matchId) : match.matchId != null) return false;
        if (matchIndex != null ? !matchIndex.equals(match.matchIndex) : match.matchIndex != null)
            return false;
        if (competitionName != null ? !competitionName.equals(match.competitionName) : match.competitionName != null)
            return false;
        if (homeName != null ? !homeName.equals(match.homeName) : match.homeName != null)
            return false;
        if (homeLogo != null ? !homeLogo.equals(match.homeLogo) : match.homeLogo != null)
            return false;
        if (homeScore != null ? !homeScore.equals(match.homeScore) : match.homeScore != null)
            return false;
        if (awayName != null ? !awayName.equals(match.awayName) : match.awayName != null)
            return false;
        if (awayLogo != null ? !awayLogo.equals(match.awayLogo) : match.awayLogo != null)
            return false;
        if (awayScore != null ? !awayScore.equals(match.awayScore) : match.awayScore != null)
            return false;
        if (startTime != null ? !startTime.equals(match.startTime) : match.startTime != null)
            return false;
        if (matchStatus != null ? !matchStatus.equals(match.matchStatus) : match.matchStatus != null)
            return false;
        if (postId != null ? !postId.equals(match.postId) : match.postId != null) return false;
        if (groupTime != null ? !groupTime.equals(match.groupTime) : match.groupTime != null)
            return false;
        if (startTimestr != null ? !startTimestr.equals(match.startTimestr) : match.startTimestr != null)
            return false;
        if (playingShowTime != null ? !playingShowTime.equals(match.playingShowTime) : match.playingShowTime != null)
            return false;
        // The last field's comparison is returned directly instead of going through another if.
        return competitionFollowId != null ? competitionFollowId.equals(match.competitionFollowId) : match.competitionFollowId == null;
    }

    @Override
    public int hashCode() {
        // Folds the fields as result = 31 * result + fieldHash, using 0 for null and 1 or 0 for
        // subscribe, in int arithmetic that wraps on overflow. Example: with every String null and
        // subscribe true, result stays 0 until the subscribe step makes it 1. The seven later
        // fields then multiply it by 31 each, giving 31^7 = 27512614111, which wraps to
        // 1742810335.
        int result = matchId != null ? matchId.hashCode() : 0;
        result = 31 * result + (matchIndex != null ? matchIndex.hashCode() : 0);
        result = 31 * result + (competitionId != null ? competitionId.hashCode() : 0);
        result = 31 * result + (competitionName != null ? competitionName.hashCode() : 0);
        result = 31 * result + (homeFollowId != null ? homeFollowId.hashCode() : 0);
        result = 31 * result + (homeName != null ? homeName.hashCode() : 0);
        result = 31 * result + (homeLogo != null ? homeLogo.hashCode() : 0);
        result = 31 * result + (homeScore != null ? homeScore.hashCode() : 0);
        result = 31 * result + (awayFollowId != null ? awayFollowId.hashCode() : 0);
        result = 31 * result + (awayName != null ? awayName.hashCode() : 0);
        result = 31 * result + (awayLogo != null ? awayLogo.hashCode() : 0);
        result = 31 * result + (awayScore != null ? awayScore.hashCode() : 0);
        result = 31 * result + (subscribe ? 1 : 0);
        result = 31 * result + (startTime != null ? startTime.hashCode() : 0);
        result = 31 * result + (matchStatus != null ? matchStatus.hashCode() : 0);
        result = 31 * result + (postId != null ? postId.hashCode() : 0);
        result = 31 * result + (groupTime != null ? groupTime.hashCode() : 0);
        result = 31 * result + (startTimestr != null ? startTimestr.hashCode() : 0);
        result = 31 * result + (playingShowTime != null ? playingShowTime.hashCode() : 0);
        result = 31 * result + (competitionFollowId != null ? competitionFollowId.hashCode() : 0);
        return result;
    }

    /**
     * Leaves every String null and both booleans false.
     */
    public Match() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the read order of the Parcel constructor. A field added, removed or
        // moved on one side must change on the other at the same position, or every later value
        // shifts into the wrong field.
        dest.writeString(this.matchId);
        dest.writeString(this.matchIndex);
        dest.writeString(this.competitionId);
        dest.writeString(this.competitionName);
        dest.writeString(this.homeFollowId);
        dest.writeString(this.homeName);
        dest.writeString(this.homeLogo);
        dest.writeString(this.homeScore);
        dest.writeString(this.awayFollowId);
        dest.writeString(this.awayName);
        dest.writeString(this.awayLogo);
        dest.writeString(this.awayScore);
        // The flag is sent as byte 1 or 0, and the constructor reads any nonzero byte as true.
        dest.writeByte(this.subscribe ? (byte) 1 : (byte) 0);
        dest.writeString(this.startTime);
        dest.writeString(this.matchStatus);
        dest.writeString(this.postId);
        dest.writeString(this.groupTime);
        dest.writeString(this.startTimestr);
        dest.writeString(this.playingShowTime);
        dest.writeString(this.competitionFollowId);
        // language and isExposure are the last two values written, so readers must consume them
        // last too.
        dest.writeString(this.language);
        dest.writeByte(this.isExposure ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads exactly the 22 values writeToParcel writes, in the same order; being protected, it is
     * reached from outside through CREATOR.
     */
    protected Match(Parcel in) {
        this.matchId = in.readString();
        this.matchIndex = in.readString();
        this.competitionId = in.readString();
        this.competitionName = in.readString();
        this.homeFollowId = in.readString();
        this.homeName = in.readString();
        this.homeLogo = in.readString();
        this.homeScore = in.readString();
        this.awayFollowId = in.readString();
        this.awayName = in.readString();
        this.awayLogo = in.readString();
        this.awayScore = in.readString();
        this.subscribe = in.readByte() != 0;
        this.startTime = in.readString();
        this.matchStatus = in.readString();
        this.postId = in.readString();
        this.groupTime = in.readString();
        this.startTimestr = in.readString();
        this.playingShowTime = in.readString();
        this.competitionFollowId = in.readString();
        this.language = in.readString();
        this.isExposure = in.readByte() != 0;

    }

}
