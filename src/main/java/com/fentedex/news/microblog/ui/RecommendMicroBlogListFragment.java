/*
 * Lists recommendations related to one article and loads more pages only on load-more, since
 * pull-to-refresh is turned off. newInstance stores the article id in the arguments and onCreate
 * reads it back; loadData and onLoadMore both ask the presenter for that id's recommendations and
 * do nothing when the id is empty. A scroll listener posts a LabelBean on RxBus when scrolling
 * turns downward and a TextBean when it turns upward.
 */
package com.fentedex.news.microblog.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.fentedex.news.microblog.bean.LabelBean;
import com.fentedex.news.microblog.bean.TextBean;
import com.fentedex.news.util2.RxBus;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * 微博列表（推荐）
 */
public class RecommendMicroBlogListFragment extends BaseMicroBlogListFragment {

    private static final String ARTICLE_ID = "article_id";
    private String articleId;
    /**
     * Last scroll direction: 0 before any scroll, 1 after dy > 0 and -1 after dy < 0. An event is
     * posted only when the direction changes, so dy values 5, 8, -3 post one LabelBean and then
     * one TextBean.
     */
    private int slideStatus = 0;

    public static RecommendMicroBlogListFragment newInstance(String articleId) {
        RecommendMicroBlogListFragment recommendMicroBlogListFragment = new RecommendMicroBlogListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARTICLE_ID, articleId);
        recommendMicroBlogListFragment.setArguments(bundle);
        return recommendMicroBlogListFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            articleId = getArguments().getString(ARTICLE_ID);
        }
    }

    @Override
    void childInitView() {
        // Refresh is disabled here, which is why onRefresh is left empty.
        refreshLayout.setEnableRefresh(false);
        recyclerView.setFocusable(false);

        // 上下滑动方向改变时发送事件
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(dy > 0) {
                    if(slideStatus <= 0) {
                        RxBus.getDefault().post(new LabelBean(articleId));
                    }
                    slideStatus = 1;
                } else if(dy < 0){
                    if(slideStatus >= 0) {
                        RxBus.getDefault().post(new TextBean(articleId));
                    }
                    slideStatus = -1;
                }
            }
        });
    }

    @Override
    protected void loadData() {
        if (!TextUtils.isEmpty(articleId)) {
            mPresenter.loadRecommendList(articleId);
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {

    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        if (!TextUtils.isEmpty(articleId)) {
            mPresenter.loadRecommendList(articleId);
        }
    }
}
