/*
 * Builds an ArticleListPresenter over a NewsAdapterModel, choosing the model constructor by the
 * arguments given. It turns headlines off and leaves player playlist updates and article opening
 * as no-ops.
 */
package com.fentedex.news.football.presenter;

import android.support.annotation.NonNull;

import com.fentedex.news.adapter.ArticleListPresenter;
import com.fentedex.news.adapter.FollowListContract;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.football.model.NewsAdapterModel;

import java.util.List;

public final class NewsAdapterPresenter extends ArticleListPresenter<NewsAdapterModel> {

    public int newsListType;

    /**
     * The channel id is also handed to the base class; type 1 makes the model an author list.
     */
    public NewsAdapterPresenter(@NonNull FollowListContract.ArticleListView view, @NonNull String channelId,int newsListType) {
        super(view, new NewsAdapterModel(channelId, newsListType), channelId);
        this.newsListType = newsListType;
    }

    public NewsAdapterPresenter(FollowListContract.ArticleListView view, String channelId, String subTitleID, int newsListType) {
        // Here the subtitle id, not the channel id, goes to the base class.
        super(view, new NewsAdapterModel(channelId, subTitleID, newsListType), subTitleID);
        this.newsListType = newsListType;
    }

    public NewsAdapterPresenter(FollowListContract.ArticleListView view, String homeFollowId, String awayFollowId) {
        // Match articles use type 0, with an empty id for the base class.
        super(view, new NewsAdapterModel(homeFollowId, awayFollowId), "");
        this.newsListType = 0;
    }

    @Override
    public boolean showHeadline() {
        return false;
    }

    @Override
    public void updatePlayerPlayList(List<ListArticle> articles, boolean updateSub) {
    }

    @Override
    public void onOpenNewsDetails(ListArticle article) {

    }
}
