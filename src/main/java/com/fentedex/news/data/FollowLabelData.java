package com.fentedex.news.data;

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
}
