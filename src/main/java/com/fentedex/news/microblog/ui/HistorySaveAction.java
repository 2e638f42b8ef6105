/*
 * Records the article shown in MicroBlogDetailActivity as read. Subscribing builds a ListHistory
 * of type 0, keyed by the article id, stamped with the current time in milliseconds and holding
 * the article itself, and inserts it through the HistoryDao of the app-wide database.
 */
package com.fentedex.news.microblog.ui;

import com.fentedex.news.App;
import com.fentedex.news.data.HistoryDao;
import com.fentedex.news.data.HistoryDb;
import com.fentedex.news.data.ListHistory;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

final class HistorySaveAction implements ObservableOnSubscribe {

    @Override
    public final void subscribe(ObservableEmitter e) {
        HistoryDao historyDao = HistoryDb.getInstance(App.instance).historyDao();
        ListHistory listHistory = new ListHistory();
        listHistory.setType(0);
        listHistory.setHistoryId(activity.article.id);
        listHistory.setReadTime(System.currentTimeMillis());
        listHistory.setArticle(activity.article);
        historyDao.insert(listHistory);

    }

    HistorySaveAction(MicroBlogDetailActivity activity) {
        this.activity = activity;
    }

    private final MicroBlogDetailActivity activity;
}
