/*
 * On subscription, records the activity's current article in the local history database. It builds
 * a ListHistory of type 0, keyed by the article id and stamped with the current wall-clock time,
 * and inserts it through HistoryDao on whatever thread runs the subscription.
 */
package com.fentedex.news.newsdetail;

import com.fentedex.news.App;
import com.fentedex.news.data.HistoryDao;
import com.fentedex.news.data.HistoryDb;
import com.fentedex.news.data.ListHistory;

final class HistorySaver implements io.reactivex.ObservableOnSubscribe {
    private final NewsDetailActivity activity;

    HistorySaver(NewsDetailActivity newsDetailActivity) {
        this.activity = newsDetailActivity;
    }

    @Override
    public final void subscribe(io.reactivex.ObservableEmitter pVar) {
        NewsDetailActivity newsDetailActivity = this.activity;
        HistoryDao historyDao = HistoryDb.getInstance(App.instance).historyDao();
        ListHistory listHistory = new ListHistory();
        listHistory.setType(0);
        listHistory.setHistoryId(newsDetailActivity.article.id);
        listHistory.setReadTime(System.currentTimeMillis());
        listHistory.setArticle(newsDetailActivity.article);
        // No item or completion is emitted on pVar; the insert is the whole effect.
        historyDao.insert(listHistory);
    }
}
