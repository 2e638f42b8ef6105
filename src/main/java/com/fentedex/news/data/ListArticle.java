/*
 * Holds one feed article as the API sends it, and acts as a feed row whose view type is its
 * showStyle. When stored inside a history row, Room flattens publisher into pub_ columns and skips
 * relatedTopics. The article crosses Parcels as one JSON string through JsonParcelCreator.
 */
package com.fentedex.news.data;

import android.arch.persistence.room.Embedded;
import android.arch.persistence.room.Ignore;
import android.os.Parcel;
import android.os.Parcelable;
import com.fentedex.news.football.data.Match;
import java.util.List;

/**
 * A feed article as the API sends it; its view type comes from showStyle.
 */
public class ListArticle extends BaseData implements Parcelable {

    public AudioVO audioVO;
    public String body;
    public int commentNum;
    public int contentType;
    public List<FollowLabelData> follows;
    public Match footballMatch;
    public String headerLogoUrl;
    public String id;
    public List<String> imgUrls;
    public boolean isAudio;
    public boolean isAudioPlaying;
    public boolean isClicked;
    public boolean isEditorPicks;
    public boolean isPreLoad;
    public boolean isShare;
    public boolean isShowRelatedNews;
    public boolean isSummary;
    public String like;
    public int likeNum;
    public List<MicroBlog> microblogVOS;
    public String originUrl;
    public long postTime;
    /**
     * Flattened into the row's own columns under the pub_ prefix, rather than saved as one JSON
     * column.
     */
    @Embedded(prefix = "pub_")
    public ArticleSource publisher;
    /**
     * Not stored by Room, so an article read back from the database has relatedTopics left null.
     */
    @Ignore
    public List<RelatedTopicsBean> relatedTopics;
    public long releaseTime;
    public int shareNum;
    public int showStyle;
    public int sourceType;
    public SpecialCoverageVOBean specialCoverageVO;
    public int subStyle;
    public String subTitle;
    public String title;
    public String topicId;
    public TopicVOBean topicVO;
    public long updateTime;
    public List<ListVideo> videos;
    public VoteData voteVO;

    @Override
    public int getType() {
        // Articles in one feed can therefore ask for different layouts; for example, showStyle 3
        // gives view type 3.
        return showStyle;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getSubTitle() {
        return subTitle;
    }

    /**
     * Rebuilds the article from the JSON string that writeToParcel puts in the Parcel, so the two
     * must stay paired.
     */
    public static final Creator<ListArticle> CREATOR = new JsonParcelCreator<>(ListArticle.class);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes every field, nested lists and objects included, as one Gson string; flags are not
        // used.
        JsonParcelCreator.write(this, dest);
    }
}
