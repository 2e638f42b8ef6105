package com.fentedex.news.db.entity;

public class CacheVideo {

}
