/*
 * Room data-access interface for ListHistory rows. It covers insert-or-replace, delete, update,
 * paged reads ordered newest first by readTime, a count, trimming to the newest 500 rows, and
 * clearing the table.
 */
package com.fentedex.news.data;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface HistoryDao {
    /**
     * REPLACE overwrites a row whose primary key already exists instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ListHistory... lists);

    @Delete
    int delete(ListHistory... lists);

    @Update
    void update(ListHistory list);

    /**
     * Offset comes before limit in the signature. For example, getData(20, 20) returns the 21st to
     * 40th most recently read rows.
     */
    @Query("SELECT * FROM ListHistory ORDER BY readTime DESC LIMIT :limit OFFSET :offset")
    List<ListHistory> getData(int offset, int limit);

    @Query("SELECT COUNT(*) FROM ListHistory")
    int getCount();

    /**
     * Keeps the 500 rows with the latest readTime, deletes the rest, and returns the number of
     * rows deleted.
     */
    @Query("DELETE FROM ListHistory WHERE historyId NOT IN (SELECT historyId FROM ListHistory ORDER BY readTime DESC LIMIT 500)")
    int deleteOffset500();

    @Query("DELETE FROM ListHistory")
    int deleteAllItems();

}
