package com.fentedex.news.data;

/**
 * One picture or video of a micro blog post.
 */
public class MicroBlog {

    public int height;
    public String originUrl;
    public String thumbnail;
    /**
     * Tells a picture from a video; videoTime only applies to videos.
     */
    public int type;
    public float videoTime;
    public String webpUrl;
    public int width;
}
