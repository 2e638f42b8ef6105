/*
 * Fetches live posts page by page through the model and keeps them in articles, which the adapter
 * reads. Each load cancels the one still pending, so only the newest result is applied. Results
 * update the cursor, refresh the adapter and, while a view is attached, switch its load state and
 * finish its refresh and load-more indicators.
 */
package com.fentedex.news.youtubelive.presenter;

import com.fentedex.news.data.ListArticle;
import com.fentedex.news.widget.loadstate.callback.EmptyCallback;
import com.fentedex.news.widget.loadstate.callback.ErrorCallback;
import com.fentedex.news.widget.loadstate.callback.NetworkErrorCallback;
import com.fentedex.news.widget.loadstate.core.ContentView;
import com.fentedex.news.youtubelive.adapter.YoutubeLiveListAdapter;
import com.fentedex.news.youtubelive.contract.YoutubeLiveListContract;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * Holds the live event's posts. cursor is the last post's id sent for the next page, "first"
 * before any page; a load from the start replaces the list, a load-more appends to it.
 */
public final class YoutubeLiveListPresenter extends YoutubeLiveListContract.Presenter {
    /**
     * Posts asked for per page; a shorter page means the end was reached.
     */
    static final int PAGE_SIZE = 20;

    public final List<ListArticle> articles = new ArrayList<>();
    public String cursor = "first";
    public YoutubeLiveListAdapter adapter;
    private int sortType;
    private Disposable pending;

    /**
     * Resets the cursor so the request starts from the beginning; the load replaces articles on
     * success.
     */
    @Override
    public void loadList(String liveId, int sortType) {
        this.sortType = sortType;
        cursor = "first";
        load(liveId, true);
    }

    @Override
    public void loadMore(String liveId) {
        load(liveId, false);
    }

    private void load(String liveId, boolean fromStart) {
        // Disposing the earlier request keeps a stale page from landing after a newer one.
        if (pending != null) {
            pending.dispose();
        }
        pending = model.getLiveList(liveId, cursor, PAGE_SIZE, sortType).subscribe(page -> {
            YoutubeLiveListContract.YoutubeLiveListView view = getView();
            if (fromStart) {
                // Cleared only when the new page arrives, so the old list stays on screen while a
                // refresh is in flight.
                articles.clear();
            }
            articles.addAll(page);
            if (!page.isEmpty()) {
                // The cursor moves only on a non-empty page; an empty page keeps the last id for
                // the next request.
                cursor = page.get(page.size() - 1).id;
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Data and adapter are updated even without a view, so the list is current when a view
            // attaches.
            if (view == null) {
                return;
            }
            if (articles.isEmpty()) {
                view.showCallback(EmptyCallback.class);
            } else {
                view.showCallback(ContentView.class);
            }
            if (fromStart) {
                view.finishRefresh();
            }
            // With PAGE_SIZE 20, a page of 12 ends load-more for good, while a page of exactly 20
            // allows another request.
            if (page.size() < PAGE_SIZE) {
                view.finishLoadMoreWithNoMoreData();
            } else {
                view.finishLoadMore();
            }
        }, error -> {
            YoutubeLiveListContract.YoutubeLiveListView view = getView();
            if (view == null) {
                return;
            }
            view.finishRefresh();
            // Both indicators are finished on any failure; the cursor stays put, so load-more
            // retries the same page.
            view.finishLoadMore();
            if (articles.isEmpty()) {
                // A failure changes the state only when no posts are shown. An IOException gives
                // the network-error state; any other error, including the model's failed-code
                // error, gives the generic error.
                view.showCallback(error instanceof IOException ? NetworkErrorCallback.class : ErrorCallback.class);
            }
        });
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public ListArticle getItem(int position) {
        return articles.get(position);
    }

    @Override
    public void setAdapter(YoutubeLiveListAdapter adapter) {
        this.adapter = adapter;
    }
}
