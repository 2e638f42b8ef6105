/*
 * Holds one notification's display and routing fields and carries them between the push path, the
 * pop-up and other components. fromPushData builds it from an FCM data map, fromArticle from a
 * ListArticle with subType "local", and the Parcelable methods move it through intents, as
 * BlockUpNotificationActivity reads it from the "notification_info" extra. getType and
 * fromPushData apply the same operator check, so data addressed to another operator yields null
 * from both.
 */
package com.fentedex.news.fcm;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fentedex.news.country.CountryManager;
import com.fentedex.news.data.ListArticle;

import java.util.Map;

public class NotificationInfo implements Parcelable {
    String title;
    String body;
    String picUrl;
    String articleId;
    @Nullable
    String type;

    long msgId;
    String matchId;
    String url;

    String duration;

    String postSource;
    String subType;
    String specialCoverageId;

    long pushTime;
    boolean isFlagged;

    /**
     * Returns the type without building an object. A null or empty map gives null, as does an
     * operId that is present and differs from CountryManager.getOperatorId(); a missing or empty
     * operId passes.
     */
    public static String getType(Map<String, String> data){
        if(data == null || data.isEmpty()){
            return null;
        }
        String operId = data.get("operId");
        if (!TextUtils.isEmpty(operId) && !operId.equals(CountryManager.getOperatorId())) {
            return null;
        }
        return data.get("type");
    }

    /**
     * Returns null for a null or empty map or a foreign operId, and also when both body and picUrl
     * are empty, so every returned item has text or a picture to show.
     */
    @Nullable
    public static NotificationInfo fromPushData(Map<String, String> data) {
        if(data == null || data.isEmpty()){
            return null;
        }
        String operId = data.get("operId");
        if (!TextUtils.isEmpty(operId) && !operId.equals(CountryManager.getOperatorId())) {
            return null;
        }
        NotificationInfo info = new NotificationInfo();
        info.title = data.get("title");
        info.body = data.get("body");
        info.picUrl = data.get("picUrl");
        info.url = data.get("url");
        info.type = data.get("type");
        info.matchId = data.get("matchId");
        info.duration = data.get("duration");
        info.postSource = data.get("postSource");
        info.subType = data.get("subType");
        info.specialCoverageId = data.get("specialCoverageId");
        // A malformed transsionMsgId is only logged and leaves msgId at 0.
        if(data.get("transsionMsgId") != null){
            try {
                info.msgId = Long.parseLong(data.get("transsionMsgId"));
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
        }
        // Any failure falls back to the current time, including a missing key, because
        // Long.parseLong(null) throws NumberFormatException.
        try {
            info.pushTime = Long.parseLong(data.get("pushTime"));
        }catch (Exception e){
            info.pushTime = System.currentTimeMillis();
        }
        if(TextUtils.isEmpty(info.body) && TextUtils.isEmpty(info.picUrl)){
            return null;
        }
        return info;
    }

    public NotificationInfo(){

    }

    public static NotificationInfo fromArticle(ListArticle article){
        NotificationInfo info = new NotificationInfo();
        if(article != null){
            info.body = article.title;
            info.picUrl = article.imgUrls != null && !article.imgUrls.isEmpty() ? article.imgUrls.get(0) : null;
            info.articleId = article.id;
            if(article.publisher != null) {
                info.postSource = article.publisher.name;
            }
            info.pushTime = System.currentTimeMillis();
            info.type = "article";
            info.url = "morebuzz://news_article_detail?id=" + article.id;
        }
        info.subType = "local";
        return info;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a new field must be added at
     * the same position in both methods or later fields are read wrongly.
     */
    private NotificationInfo(Parcel in) {
        title = in.readString();
        body = in.readString();
        picUrl = in.readString();
        articleId = in.readString();
        url = in.readString();
        type = in.readString();
        matchId = in.readString();
        duration = in.readString();
        postSource = in.readString();
        subType = in.readString();
        pushTime = in.readLong();
        // isFlagged travels as one byte, 1 for true and 0 for false.
        isFlagged = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(picUrl);
        dest.writeString(articleId);
        dest.writeString(url);
        dest.writeString(type);
        dest.writeString(matchId);
        dest.writeString(duration);
        dest.writeString(postSource);
        dest.writeString(subType);
        dest.writeLong(pushTime);
        dest.writeByte((byte) (isFlagged ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationInfo> CREATOR = new Creator<NotificationInfo>() {
        @Override
        public NotificationInfo createFromParcel(Parcel in) {
            return new NotificationInfo(in);
        }

        @Override
        public NotificationInfo[] newArray(int size) {
            return new NotificationInfo[size];
        }
    };
}
