package com.fentedex.news.guide;

/**
 * Mutable model of one selectable channel card in the guide.
 */
final class GuideChannel {
    public String name;
    public String channelId;
    public boolean selected;
    public int imageRes;
}
