/*
 * Shows an article list, reusing ArticleListFragment with pull-to-refresh, the header shadow and
 * the refresh button turned off. The newsListType argument, stored by whichever newInstance
 * overload built the fragment, picks which NewsAdapterPresenter constructor and ids are used and
 * whether a one-time analytics event is sent. The empty page uses EmptyCallback2, whose text id
 * also depends on the type.
 */
package com.fentedex.news.football.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.news.adapter.FollowListContract;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.fragment.ArticleListFragment;
import com.fentedex.news.football.presenter.NewsAdapterPresenter;
import com.fentedex.news.widget.loadstate.core.LoadServiceBuilder;
import com.fentedex.news.widget.loadstate.callback.EmptyCallback2;
import com.transsnet.news.more.common.R;

public class NewsListFragment extends ArticleListFragment implements FollowListContract.ArticleListView {

    private static final String SUBTITLE_ID = "subtitle_id";
    private static final String NEWS_LIST_TYPE = "NEWS_LIST_TYPE";
    private static final String HOMEFOLLOW_ID = "HOMEFOLLOW_ID";
    private static final String AWAYFOLLOW_ID = "AWAYFOLLOW_ID";
    private static final String FOLLOW_ID = "follow_id";
    private static final String TOPIC_HOMEPAGE_TYPE = "TOPIC_HOMEPAGE_TYPE";
    private static final String AUTHOR_ID = "author_id";

    /**
     * List type codes stored under NEWS_LIST_TYPE; getPrsenter, loadData and addCallback branch on
     * them.
     */
    public static final int MATCH = 0;
    public static final int AUTHOR = 1;
    public static final int FOLLOW_TOPIC = 2;
    public static final int TOPIC_HOT = 3;
    public static final int TOPIC_LATEST = 4;
    public static final int SPECIAL_TOPIC_SUBTITLE = 5;
    public static final int LEAGUE = 6;
    public static final int TEAM = 7;

    /**
     * Stays -1 only when no arguments were set; if arguments exist but lack the key, Bundle.getInt
     * returns 0, which is MATCH.
     */
    private int newsListType = -1;
    private String followId;
    private String homeFollowId;
    private String awayFollowId;
    private String subtitleId;

    /**
     * Guards the analytics event so it is sent at most once per fragment instance, even when
     * loadData runs again.
     */
    public boolean isReoprt;

    public static NewsListFragment newInstance(String followId, int type) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(NEWS_LIST_TYPE, type);
        bundle.putString(FOLLOW_ID, followId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static NewsListFragment newInstance(String followId, String subtitleId, int type) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(NEWS_LIST_TYPE, type);
        bundle.putString(FOLLOW_ID, followId);
        bundle.putString(SUBTITLE_ID, subtitleId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The match id is stored under FOLLOW_ID and reported as itemId, while the presenter receives
     * the home and away ids.
     */
    public static NewsListFragment newInstance(String homeFollowId, String awayFollowId, String matchId) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(HOMEFOLLOW_ID, homeFollowId);
        bundle.putString(AWAYFOLLOW_ID, awayFollowId);
        bundle.putString(FOLLOW_ID, matchId);
        bundle.putInt(NEWS_LIST_TYPE, MATCH);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            newsListType = arguments.getInt(NEWS_LIST_TYPE);
            followId = arguments.getString(FOLLOW_ID);
            homeFollowId = arguments.getString(HOMEFOLLOW_ID);
            awayFollowId = arguments.getString(AWAYFOLLOW_ID);
            subtitleId = getArguments().getString(SUBTITLE_ID);
        }
    }

    @Override
    public FollowListContract.ArticlePresenter getPrsenter() {
        // A type with no case, such as -1, leaves presenter null.
        FollowListContract.ArticlePresenter presenter = null;
        switch (newsListType) {
            case MATCH:
                presenter = new NewsAdapterPresenter(this, homeFollowId, awayFollowId);
                break;
            case LEAGUE:
            case TEAM:
                presenter = new NewsAdapterPresenter(this, followId, newsListType);
                break;
            case AUTHOR:
            case FOLLOW_TOPIC:
            case TOPIC_HOT:
            case TOPIC_LATEST:
                presenter = new NewsAdapterPresenter(this, followId, newsListType);
                break;
            case SPECIAL_TOPIC_SUBTITLE:
                // Only this type passes subtitleId to the presenter.
                presenter = new NewsAdapterPresenter(this, followId, subtitleId, newsListType);
                break;
        }
        return presenter;
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = super.initView(inflater, container);
        // Turns off pull-to-refresh and hides the header shadow view inherited from the base
        // class.
        smartRefreshLayout.setEnableRefresh(false);
        header_shadow.setVisibility(View.GONE);
        return view;
    }

    @Override
    public boolean shouldShowRefreshButton() {
        return false;
    }

    @Override
    public void loadData(boolean isRefresh) {
        // The isRefresh argument is ignored; the base load always runs as a non-refresh load.
        super.loadData(false);
        if (!isReoprt){
            isReoprt = true;
            // The three events differ only in referrer; other types send nothing yet still set
            // isReoprt.
            if (newsListType == MATCH) {
                ReportEvent.ReportEventBuilder reportBuilder = new ReportEvent.ReportEventBuilder();
                reportBuilder.itemId = followId;
                reportBuilder.fromType = "news";
                reportBuilder.action = "03";
                reportBuilder.referrer = "match_detail";
                reportBuilder.sourceType = "3";
                AnalyticsReporter.reportEvent(reportBuilder.build());
            } else if (newsListType == LEAGUE) {
                ReportEvent.ReportEventBuilder reportBuilder = new ReportEvent.ReportEventBuilder();
                reportBuilder.itemId = followId;
                reportBuilder.fromType = "news";
                reportBuilder.action = "03";
                reportBuilder.referrer = "league_detail";
                reportBuilder.sourceType = "3";
                AnalyticsReporter.reportEvent(reportBuilder.build());
            } else if (newsListType == TEAM) {
                ReportEvent.ReportEventBuilder reportBuilder = new ReportEvent.ReportEventBuilder();
                reportBuilder.itemId = followId;
                reportBuilder.fromType = "news";
                reportBuilder.action = "03";
                reportBuilder.referrer = "team_detail";
                reportBuilder.sourceType = "3";
                AnalyticsReporter.reportEvent(reportBuilder.build());
            }
        }
    }

    @Override
    public void addCallback(LoadServiceBuilder.Builder builder) {
        // AUTHOR lists use the retry string as the empty text id; every other type passes 0.
        int stringId = newsListType == AUTHOR ? R.string.retry : 0;
        builder.addCallback(new EmptyCallback2(stringId));

    }

    @Override
    public void showEmpty() {
        // Shows the EmptyCallback2 page registered in addCallback.
        loadService.showCallback(EmptyCallback2.class);
    }
}
