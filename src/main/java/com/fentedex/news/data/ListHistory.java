package com.fentedex.news.data;

/**
 * A browsing history row: an article, a video or an episode.
 */
public class ListHistory {

    public int type;
    public long readTime;
    public ListArticle article;
    public ListVideo video;
    public AudioVO audioVO;
    public boolean checked;

    public int getType() {
        return type;
    }

    public ListArticle getArticle() {
        return article;
    }

    public ListVideo getVideo() {
        return video;
    }

    public AudioVO getAudioVO() {
        return audioVO;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public void setArticle(ListArticle article) {
        this.article = article;
    }
}
