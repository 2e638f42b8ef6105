/*
 * Carries a followable label as the API sends it, and its identity is its id alone. Because equals
 * and hashCode compare only that id, sets and list lookups treat two labels with the same id as
 * one, whatever their other fields say.
 */
package com.fentedex.news.data;

import android.text.TextUtils;

/**
 * A followable label (author, topic, team) as the API sends it.
 */
public class FollowLabelData {

    public String backgroundPic;
    public String bannerAdUrl;
    public String bizType;
    public int contentNum;
    public int count;
    public String desc;
    public String displayName;
    public String followType;
    public String googlePlayUrl;
    public String id;
    public boolean isFollowed;
    public boolean isNew;
    public boolean isVip;
    public long lastUpdateTime;
    public String logo;
    public String name;
    public String originalUrl;
    public int viewNum;

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFollowType() {
        return followType;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }

    /**
     * One label is one id, so a followed list keeps each label once.
     */
    @Override
    public boolean equals(Object o) {
        // TextUtils.equals is null-safe, so two labels that both lack an id also count as equal;
        // for example, labels with id "7" compare equal even if one has isFollowed true and the
        // other false.
        return o instanceof FollowLabelData && TextUtils.equals(id, ((FollowLabelData) o).id);
    }

    @Override
    public int hashCode() {
        // Hashes the same id that equals compares, and gives 0 for a null id, so equal labels
        // always land in the same hash bucket.
        return id == null ? 0 : id.hashCode();
    }
}
