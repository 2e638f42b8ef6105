package com.fentedex.news.db.entity;

public class OfflineArticle2 {
    public Object articleId;
    public Object articleTitle;
    public Object body;
    public Object channelId;
    public Object channelName;
    public Object headerLogoUrl;
    public Object isRed;
    public Object logoImgUrl;
    public Object newsId;
    public Object originUrl;
    public Object read;
    public Object releaseTime;
    public Object source;
    public Object title;
    public Object updateTime;
}
