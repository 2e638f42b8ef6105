/*
 * Holds a vote with its options and the user's choice, plus the counters and tags of the content
 * item it appears in. The setters for status, selectId and isVoted let a screen record a vote on
 * the object in place. The whole object crosses Parcels as one JSON string through
 * JsonParcelCreator, nested options included.
 */
package com.fentedex.news.data;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * A vote with its options.
 */
public class VoteData implements Parcelable {

    public String id;
    public int status;
    public boolean isVoted;
    public String title;
    public List<OptionsBean> options;
    /**
     * The option the user picked, to be matched against an OptionsBean's optionId.
     */
    public String selectId;
    public String topicId;
    public String like;
    public int likeNum;
    public ArticleSource publisher;
    public String desc;
    public String backgroundPic;
    public int shareNum;
    public int commentNum;
    public long postTime;
    public SpecialCoverageVOBean specialCoverageVO;
    public TopicVOBean topicVO;

    /**
     * One option of a vote.
     */
    public static class OptionsBean {
        public String optionId;
        public String content;
        public int count;
        public boolean canVoted;
        public boolean isSelected;
        public boolean isVoted;
        /**
         * Set independently of count; setCount does not touch it.
         */
        public float percent;

        public String getOptionId() {
            return optionId;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSelectId(String selectId) {
        this.selectId = selectId;
    }

    public void setIsVoted(boolean isVoted) {
        this.isVoted = isVoted;
    }

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public boolean isIsVoted() {
        return isVoted;
    }

    public String getTitle() {
        return title;
    }

    public List<OptionsBean> getOptions() {
        return options;
    }

    public String getSelectId() {
        return selectId;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getLike() {
        return like;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public ArticleSource getPublisher() {
        return publisher;
    }

    public String getDesc() {
        return desc;
    }

    public String getBackgroundPic() {
        return backgroundPic;
    }

    public int getShareNum() {
        return shareNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public long getPostTime() {
        return postTime;
    }

    /**
     * OptionsBean is not Parcelable itself, yet the options still go across because the whole vote
     * travels as one JSON string.
     */
    public static final Creator<VoteData> CREATOR = new JsonParcelCreator<>(VoteData.class);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flags are not used; everything the CREATOR needs is in the JSON written here.
        JsonParcelCreator.write(this, dest);
    }
}
