/*
 * Holds one feed video as the API sends it, shown as a feed row of type 0, and crosses Parcels as
 * one JSON string through JsonParcelCreator.
 */
package com.fentedex.news.data;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * A feed video as the API sends it.
 */
public class ListVideo extends BaseData implements Parcelable {

    public long commentNum;
    public int contentType;
    public List<String> coverUrls;
    public String duration;
    public String gifUrl;
    public String id;
    public boolean isPlayed;
    public boolean isShare;
    public boolean isUpload;
    public String like;
    public int likeNum;
    public long postTime;
    /**
     * Not marked Embedded, unlike ListArticle's publisher, so inside a Room row it needs a
     * converter such as HistoryConverters' ArticleSource pair.
     */
    public ArticleSource publisher;
    public int shareNum;
    public String title;
    public String topicId;
    public boolean use_youtube_api;
    public String videoUrl;
    public int viewNum;
    public String authorId;
    /**
     * Text here, while ListArticle's showStyle is an int; getType does not read it and always
     * returns 0.
     */
    public String showStyle;
    public String sourceType;
    public String language;
    public String authorLogo;

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Reads back the single JSON string that writeToParcel writes, so the two must stay paired.
     */
    public static final Creator<ListVideo> CREATOR = new JsonParcelCreator<>(ListVideo.class);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcelCreator.write(this, dest);
    }
}
