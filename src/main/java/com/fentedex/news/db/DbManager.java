package com.fentedex.news.db;

public class DbManager {
    public Object context;
    public Object dbName;
    public static Object getDaoSession() { return null; }
}
