/*
 * Loads pages of ListArticle items for one list, picking the request by newsListType and paging
 * with a cursor kept in lastId. getData clears the cursor on refresh and asks for a first page
 * under cursor "first", or for the next page from the last article's id. It then checks bizCode,
 * maps each item through ArticleMapper, sets postTime and updateTime, and gathers the items into
 * one list for the callback. Calls share lastId, so pages follow in call order. The headline and
 * recommend methods do nothing, and the cache is always empty.
 */
package com.fentedex.news.football.model;

import android.annotation.SuppressLint;

import com.fentedex.news.adapter.FollowListContract;
import com.fentedex.news.viewholder.ArticleMapper;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.HeadlineBean;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.football.net.FootballApiService;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.RxTransformers;

import io.reactivex.Observable;

import java.util.Collections;
import java.util.List;

public class NewsAdapterModel implements FollowListContract.RecommendSource {

    private String mChannelId;
    private String mSubtitleId;
    /**
     * Selects the request in getData: 0 match articles, 1 author contents, 3 topic hot, 4 topic
     * latest, 5 subtitle articles, and any other value the follow article list.
     */
    private int newsListType;
    /**
     * Id of the last article of the previous page; null means the next request is a first page.
     */
    private String lastId = null;
    private ApiService mApiService = ApiFactory.createService(ApiService.class);
    private boolean isAuthorBelongs;

    private int updateCnt;
    private String homeFollowId;
    private String awayFollowId;

    /**
     * Match-article list: type 0 with the two team follow ids, an empty channel id, and
     * isAuthorBelongs left false.
     */
    public NewsAdapterModel(String homeFollowId, String awayFollowId) {
        mChannelId = "";
        newsListType = 0;
        this.homeFollowId = homeFollowId;
        this.awayFollowId = awayFollowId;

    }

    public NewsAdapterModel(String channelId, int newsListType) {
        this.mChannelId = channelId;
        this.newsListType = newsListType;
        // Author lists (type 1) stamp updateTime with the article's own postTime instead of the
        // current time.
        this.isAuthorBelongs = (newsListType == 1);
    }

    public NewsAdapterModel(String channelId, String subtitleId, int newsListType) {
        this.mChannelId = channelId;
        this.mSubtitleId = subtitleId;
        this.newsListType = newsListType;
        this.isAuthorBelongs = (newsListType == 1);
    }

    @SuppressLint("CheckResult")
    @Override
    public void getData(boolean refresh, FollowListContract.DataCallback<List<ListArticle>> callback) {
        if (refresh) {
            lastId = null;
        }
        // A first page is asked for with cursor "first" and 50 items, later pages with the stored
        // id and 10. For example, after a page ending in id "a9", the next call sends ("a9", 10).
        String cursor = (null == lastId) ? "first" : lastId;
        int count = null == lastId ? 50 : 10;
        Observable<BaseResponse<List<ListArticle>>> observable = null;
        switch (newsListType) {
            case 0:
                observable = ApiFactory.createService(FootballApiService.class).matchArticles(homeFollowId, awayFollowId, cursor, count);
                break;
            case 1:
                observable = mApiService.getAuthorContents(mChannelId, cursor, count);
                break;
            case 3:
                // Hot topics always ask for 50, even on later pages.
                observable = mApiService.getTopicHot(mChannelId, cursor, 50);
                break;
            case 4:
                observable = mApiService.getTopicLatest(mChannelId, cursor, count);
                break;
            case 5:
                // The subtitle reply carries its list in data.articles. The map copies bizCode and
                // message and moves the articles into a plain list response so the shared chain
                // below applies. Every page, first or not, asks for 10.
                observable = mApiService.getSubtitleArticle(mChannelId, mSubtitleId, cursor, 10)
                        .map(response -> {
                            if (response != null) {
                                BaseResponse<List<ListArticle>> baseResponse = new BaseResponse<>();
                                baseResponse.bizCode = response.bizCode;
                                baseResponse.message = response.message;
                                if (response.data != null) {
                                    baseResponse.data = response.data.articles;
                                }
                                return baseResponse;
                            }
                            return null;
                        });
                break;
            default:
                observable = mApiService.getFollowArticle(mChannelId, cursor, count);
                break;
        }
        if (observable != null)
            observable.compose(RxTransformers.ioToMainTransformer())
                    .doOnNext(response -> {
                        // Any bizCode other than 10000 becomes an error, which ends the chain in
                        // callback.onFailure.
                        if (response.bizCode != 10000)
                            throw new RuntimeException("code err");
                    })
                    .flatMap(response -> Observable.fromIterable(response.data))
                    .map(new ArticleMapper())
                    .map(article -> {
                        // Vote items (type 6000) take their post time from voteVO.
                        if (article.getType() == 6000)
                            article.postTime = article.voteVO.getPostTime();
                        return article;
                    })
                    .map(article -> {
                        if (5 == newsListType) {
                            article.specialCoverageVO = null;
                        }
                        // Author, subtitle, hot and latest lists keep the post time as updateTime;
                        // the match list and follow lists use the moment of mapping.
                        article.updateTime = (isAuthorBelongs || 5 == newsListType || 3 == newsListType || 4 == newsListType) ? article.postTime : System.currentTimeMillis();
                        return article;
                    })
                    .toList()
                    .subscribe((list, e) -> {
                        if (null != e) {
                            callback.onFailure(e);
                        } else {
                            // The cursor moves only when the page is non-empty, so an empty page
                            // leaves lastId unchanged and the next call repeats the same request.
                            updateCnt = list.size();
                            if (updateCnt > 0) {
                                lastId = list.get(updateCnt - 1).id;
                            }
                            callback.onGetData(list);
                        }
                    });
    }

    @Override
    public List<ListArticle> getCachedArticles() {
        return Collections.emptyList();
    }

    @Override
    public void getHeadlineList(String channelId, int type, String cid, FollowListContract.DataCallback<HeadlineBean> callback) {

    }

    @Override
    public void getRecommendArticleList(String cid, FollowListContract.DataCallback<List<ListArticle>> callback) {

    }
}
