/*
 * Declares the contracts of a model-view-presenter article list: data sources that load articles,
 * labels and matches, the view the presenter drives, the presenter's operations, and the callbacks
 * that carry results back. Sources report results through DataCallback instead of return values.
 * In this package, LabelDataCallback and MatchDataCallback implement it for FollowMatchPresenter.
 */
package com.fentedex.news.adapter;

import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;

import com.fentedex.news.activity.ResultCallbacks.BooleanCallback;
import com.fentedex.news.viewholder.ArticleViewHolder2;
import com.fentedex.news.base2.FollowLabelHolder;
import com.fentedex.news.base2.MatchHolder;
import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.HeadlineBean;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.VoteData;
import com.fentedex.news.football.data.Match;

import java.util.List;

public interface FollowListContract {

    //----------------------------data source----------------------------

    interface ArticleDataSource {
        List getCachedArticles();

        /**
         * refresh true means a fresh first page; false appends after what is already loaded.
         */
        void getData(boolean refresh, DataCallback<List<ListArticle>> callback);

        void getHeadlineList(String channelId, int position, String tag, DataCallback<HeadlineBean> callback);

        void getRecommendArticleList(String channelId, DataCallback<List<ListArticle>> callback);
    }

    interface FeedSource extends ArticleDataSource {
        /**
         * openFeed reports its outcome through a BooleanCallback instead of a DataCallback.
         */
        void openFeed(BooleanCallback callback);
    }

    /**
     * PopularSource and RecommendSource add no methods, so they differ from ArticleDataSource only
     * as types.
     */
    interface PopularSource extends ArticleDataSource {

    }

    interface RecommendSource extends ArticleDataSource {

    }

    interface FollowLabelSource extends ArticleDataSource {
        void loadPopularLabels(DataCallback callback);

        void loadLabels(DataCallback<List<FollowLabelData>> callback);
    }

    /**
     * Model type used by FollowMatchPresenter. Its refresh calls loadFollowLabels only while the
     * presenter holds no labels, and calls loadFollowMatches on every refresh.
     */
    interface FollowMatchSource extends ArticleDataSource {
        void loadSubscribedMatches(DataCallback<List<Match>> callback);

        void loadFollowLabels(DataCallback<List<FollowLabelData>> callback);

        void loadRecommendLabels(DataCallback<List<FollowLabelData>> callback);

        void loadFollowMatches(DataCallback<List<Match>> callback);
    }


    //----------------------------view----------------------------

    interface ArticleListView {
        void loadingHide();

        /**
         * Called after labels or matches are loaded, by LabelRefreshTask and by MatchDataCallback.
         */
        void scrollToTop();

        void showEmpty();

        void showNetErrorBar();

        void showErr();

        void showNetErr();

        void showTopBarNoNetwork();

        void showTopBarNoNewArticle();

        void showToast(@StringRes int resId);

        void scrollToPosition(int position);

        void loadingViewErr(@StringRes int resId);

        void setTriggerRefresh(boolean triggered);

        boolean isTriggerRefresh();

        void refreshComplete(boolean isFeed, int completeStatus);

        void autoRefresh();
    }

    //----------------------------presenter----------------------------

    interface ArticleActionHandler {
        void selectFeed(MatchHolder holder);

        void selectPopular(FollowLabelHolder holder);

        void clearSelection();
    }

    interface ArticlePresenter {
        /**
         * FollowMatchPresenter overrides this to also load its labels and matches after the base
         * refresh.
         */
        void refresh();

        void midRefresh();

        void loadMore(LoadListener listener);

        void deleteItem(String url);

        void updateShare(String url);

        void updateVote(VoteData data);

        void articleUpdateLike(String articleId, boolean status);

        void articleUpdateLikeTopicId(String topicId, boolean status);

        void setClicked(String articleId, boolean isFirst);

        void updateCommentNum(String articleId, int num);

        void updateCommentNumTopicId(String topicId);

        void articleUpdateShare(String articleId);

        void notifyAuthorFollow(String uid, boolean isFollowed);

        void vskitUpdateLike(String uniqueId, boolean status);

        void vskitUpdateShare(String uniqueId, long num);

        void vskitUpdateCommnet(String uniqueId, long num);

        void vskitUpdateViewNum(String uniqueId);

        boolean isFeedAudioList();

        void setRelatedUnableDelete();

        List<ListArticle> getAudioArticleList();

        void notifyItemChanged(int position);

        void allNotifyMatchSubscribed(boolean isSubscribe, String matchId);

        void bindAdapter(RecyclerView.Adapter<ArticleViewHolder2> adapter);

        void preLoad();

        void onOpenNewsDetails(ListArticle data);

        void notifyItemRemoved(int position, BaseData data);

        /**
         * Get the size of the list data.
         */
        int getItemCount();

        BaseData getData(int position);

        int getItemViewType(int position);


        void notifyPlayerChanged(String id, String action);

        String getChannelId();

        /**
         * 获取播放列表的名称
         */
        String getPlayListName();
    }

    /**
     * LabelDataCallback ignores a failure, while MatchDataCallback clears the matches and removes
     * the match section from the list.
     */
    interface DataCallback<T> {
        void onGetData(T list);
        void onFailure(Throwable e);
    }

    interface LoadListener {
        void onLoadStart();

        void onLoadSuccess();

        void onLoadError(@StringRes int resId);

        void onLoadFinish();

        void onLoadEmpty();

        void onLoadRetry();
    }

}
