package com.fentedex.news.db.dao;

public class OfflineArticleListDao {
    public static class Properties {
        public Object channelId;
        public Object id;
    }
}
