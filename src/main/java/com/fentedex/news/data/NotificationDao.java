/*
 * Declares the Room queries for the list_notification table, where isRead is 0 for unread and 1
 * for read. Room refuses to run these on the main thread unless the database allows it.
 */
package com.fentedex.news.data;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

/**
 * Data access for the rows of the notification list, newest first.
 */
@Dao
public interface NotificationDao {

    /**
     * A row with an existing notificationId is replaced, so a repeated push rewrites its row
     * instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ListNotification notification);

    @Update
    void update(ListNotification notification);

    @Query("UPDATE list_notification SET isRead = 1")
    void updateAllNewsToRead();

    /**
     * Changes at most one row, since notificationId is the key; an unknown id changes nothing.
     */
    @Query("UPDATE list_notification SET isRead = 1 WHERE notificationId = :notificationId")
    void updateReadStatus(String notificationId);

    @Query("SELECT COUNT(*) FROM list_notification WHERE isRead = 0")
    int getNoReadCount();

    /**
     * Newest first; deleteOffset30 uses the same order to choose which rows to keep, so with 35
     * rows the 5 oldest go.
     */
    @Query("SELECT * FROM list_notification ORDER BY pushTime DESC")
    List<ListNotification> getData();

    @Query("SELECT COUNT(*) FROM list_notification")
    int getCount();

    /**
     * Keeps the newest 30 rows.
     */
    @Query("DELETE FROM list_notification WHERE notificationId NOT IN (SELECT notificationId FROM list_notification ORDER BY pushTime DESC LIMIT 30)")
    int deleteOffset30();
}
