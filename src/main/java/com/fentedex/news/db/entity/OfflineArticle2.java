/*
 * Holds one offline article row; its fields follow the OFFLINE_ARTICLE_LIST columns in order and
 * are read and written by OfflineArticleListDao.
 */
package com.fentedex.news.db.entity;

/**
 * An article kept for reading offline, one row of OFFLINE_ARTICLE_LIST.
 */
public class OfflineArticle2 {
    /**
     * Null until inserted; the DAO then writes back the row id.
     */
    public Long id;
    public String articleId;
    public String articleTitle;
    public String body;
    public String channelId;
    public String channelName;
    public String headerLogoUrl;
    public boolean isRed;
    public String logoImgUrl;
    public String newsId;
    public String originUrl;
    public boolean read;
    public long releaseTime;
    public String source;
    public String title;
    public long updateTime;
}
