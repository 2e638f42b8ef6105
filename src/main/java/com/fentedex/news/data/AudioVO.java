package com.fentedex.news.data;

import android.arch.persistence.room.Embedded;
import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * A podcast episode as the API sends it. Its numbers are boxed, as the history table's nullable
 * audio_ columns need, and start at 0 for an answer that leaves them out.
 */
public class AudioVO implements Parcelable {

    public Float audioSize = 0f;
    public Long audioTime = 0L;
    public String audioUrl;
    public Integer commentNum = 0;
    public Integer contentType = 0;
    public List<String> coverUrls;
    public String description;
    public String duration;
    public String id;
    public String like;
    public Integer likeNum = 0;
    public String postTime;
    /**
     * The publisher's stored fields become columns of this row.
     */
    @Embedded
    public ArticleSource publisher;
    public Integer shareNum = 0;
    public String title;
    public String topicId;
    public Integer viewNum = 0;
    public Integer showStyle = 0;
    public Integer sourceType = 0;
    public String commentId;

    public String getTopicId() {
        return topicId;
    }

    public String getLike() {
        return like;
    }

    /**
     * Unboxes, so a likeNum set to null throws here.
     */
    public int getLikeNum() {
        return likeNum;
    }

    public List<String> getCoverUrls() {
        return coverUrls;
    }

    /**
     * CREATOR and writeToParcel have to share the same JsonParcelCreator form.
     */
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
