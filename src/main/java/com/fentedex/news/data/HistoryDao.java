package com.fentedex.news.data;

import java.util.List;

/**
 * Data access for browsing history rows of ListHistory.
 */
public interface HistoryDao {
    void insert(ListHistory... lists);

    int delete(ListHistory... lists);

    void update(ListHistory list);

    /**
     * Returns up to limit rows starting after offset rows.
     */
    List<ListHistory> getData(int offset, int limit);

    int getCount();

    int deleteOffset500();

    int deleteAllItems();

}
