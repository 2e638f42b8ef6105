package com.fentedex.news.data;

/**
 * The publisher of an article, video or episode.
 */
public class ArticleSource {

    public String authorId;
    public String authorLogo;
    public boolean canFollow;
    public boolean isFollow;
    public String logo;
    public String name;
}
