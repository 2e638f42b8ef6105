package com.fentedex.news.data;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * A podcast episode as the API sends it.
 */
public class AudioVO implements Parcelable {

    public float audioSize;
    public long audioTime;
    public String audioUrl;
    public int commentNum;
    public int contentType;
    public List<String> coverUrls;
    public String description;
    public String duration;
    public String id;
    public String like;
    public int likeNum;
    public String postTime;
    public ArticleSource publisher;
    public int shareNum;
    public String title;
    public String topicId;
    public int viewNum;
    public int showStyle;
    public int sourceType;
    public String commentId;

    public String getTopicId() {
        return topicId;
    }

    public String getLike() {
        return like;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public List<String> getCoverUrls() {
        return coverUrls;
    }

    public static final Creator<AudioVO> CREATOR = new JsonParcelCreator<>(AudioVO.class);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcelCreator.write(this, dest);
    }
}
