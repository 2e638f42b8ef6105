/*
 * Holds one Room row of browsing history, keyed by historyId, where type tells which kind of item
 * the row is and readTime when it was read. The article, video and episode parts are embedded
 * under their own column prefixes. This keeps their same-named fields, such as id or title, from
 * clashing in the one table.
 */
package com.fentedex.news.data;

import android.arch.persistence.room.Embedded;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * A browsing history row: an article, a video or an episode.
 */
@Entity
public class ListHistory {

    /** Private, so Kotlin callers see the setter's unannotated type while Room sees the key's. */
    @PrimaryKey
    @NonNull
    private String historyId = "";
    public int type;
    public long readTime;
    @Embedded(prefix = "art_")
    public ListArticle article;
    @Embedded(prefix = "vid_")
    public ListVideo video;
    @Embedded(prefix = "audio_")
    public AudioVO audioVO;
    /**
     * Not stored by Room, so every row read back starts unchecked and the mark lives only in
     * memory.
     */
    @Ignore
    public boolean checked;

    public String getHistoryId() {
        return historyId;
    }

    public void setHistoryId(String historyId) {
        // Room stores this value as the row's primary key, so two rows with the same id are the
        // same row.
        this.historyId = historyId;
    }

    public void setAudioVO(AudioVO audioVO) {
        this.audioVO = audioVO;
    }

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
