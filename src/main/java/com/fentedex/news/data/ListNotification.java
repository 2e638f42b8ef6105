/*
 * Stores one notification as a row of the list_notification table, keyed by notificationId.
 * NotificationDao inserts, marks read and trims these rows, ordering them by pushTime, and treats
 * isRead as 0 for unread and 1 for read.
 */
package com.fentedex.news.data;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * A notification kept in the notification list.
 */
@Entity(tableName = "list_notification")
public class ListNotification {

    @PrimaryKey
    @NonNull
    public String notificationId = "";
    public int type;
    /**
     * The sort key for getData, and the value that decides which 30 rows deleteOffset30 keeps.
     */
    public long pushTime;
    public String imgUrl;
    public String duration;
    public String title;
    public String content;
    public String author;
    /**
     * An int rather than a boolean, because the DAO's queries compare it with 0 and set it to 1.
     */
    public int isRead;
    public String specialCoverageId;

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getAuthor() {
        return author;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public String getSpecialCoverageId() {
        return specialCoverageId;
    }

    public String getDuration() {
        return duration;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        // Changes only this object; the stored row changes once the object is passed to
        // NotificationDao.update or insert.
        this.isRead = isRead;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public void setPushTime(long pushTime) {
        this.pushTime = pushTime;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setSpecialCoverageId(String specialCoverageId) {
        this.specialCoverageId = specialCoverageId;
    }
}
