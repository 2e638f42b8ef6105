/*
 * Single-list topic page that offers follow, not unfollow. It applies the light theme and reports
 * a view event on creation. Unlike its sibling pages, it has no static start helper.
 */
package com.fentedex.news.follow.homepage;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.football.fragment.NewsListFragment;
import com.fentedex.news.football.presenter.LeaguePresenter;
import com.fentedex.news.util2.ShareUtils;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TopicHomepageActivity extends BaseFollowHomepageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied after the base onCreate has run.
        applyLightTheme();
        // Every field except itemId is a fixed literal, and the event is reported on each
        // onCreate.
        ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
        builder.itemId = followId;
        builder.action = "03";
        builder.referrer = "follow_page";
        builder.sourceType = "2";
        AnalyticsReporter.reportEvent(builder.build());
    }

    @Override
    protected final List<Fragment> createFragments() {
        // One article list with list type 2. Since there is only one page, createTitles returns no
        // titles.
        List<Fragment> fragments = new ArrayList<>();
        //文章
        fragments.add(NewsListFragment.newInstance(followId, 2));

        return fragments;
    }

    @Override
    protected final List<String> createTitles() {
        return Collections.emptyList();
    }

    @Override
    protected final void loadData2() {
        mPresenter.loadFollowDetail(followId);
    }

    @Override
    protected final boolean isFollowEnabled() {
        // The reverse of the other follow homepages: follow is shown and unfollow is hidden.
        return true;
    }

    @Override
    protected final boolean isUnfollowEnabled() {
        return false;
    }

    @Override
    protected final String getShareTitle() {
        // With no follow data, only the newline and base address are returned. Otherwise the name
        // line and the topic path from ShareUtils frame them.
        FollowLabelData data = ((LeaguePresenter) mPresenter).followData;
        StringBuilder shareTitle = new StringBuilder();
        if (data != null) {
            shareTitle.append(getString(R.string.follow_label_share_default, data.name));
        }
        shareTitle.append("\n");
        shareTitle.append("https://www.newsportal.example/");
        if (data != null) {
            shareTitle.append(ShareUtils.getTopicUrl(data));
        }
        return shareTitle.toString();
    }
}
