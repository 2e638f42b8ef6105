package com.fentedex.news.data;

import android.arch.persistence.room.Ignore;

/**
 * The publisher of an article, video or episode.
 */
public class ArticleSource {

    public String authorId;
    public String authorLogo;
    @Ignore
    public boolean canFollow;
    @Ignore
    public boolean isFollow;
    @Ignore
    public boolean isVip;
    public String logo;
    public String name;
    @Ignore
    public String type;
}
