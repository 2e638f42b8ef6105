/*
 * Homepage for a news topic with two article lists, hot and latest, both keyed by followId. On
 * creation it sets the topic background, shows the mask and reports a view event with the topic
 * id. Like the league page, it loads the follow detail, offers only unfollow and builds share text
 * from the loaded data.
 */
package com.fentedex.news.follow.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.football.fragment.NewsListFragment;
import com.fentedex.news.football.presenter.LeaguePresenter;
import com.fentedex.news.util2.ShareUtils;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

public class NewsTopicHomepageActivity extends BaseFollowHomepageActivity {

    public static void start(Context context, String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }

        Intent intent = new Intent(context, NewsTopicHomepageActivity.class);
        intent.putExtra("followId", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backgroundImage.setImageResource(R.drawable.bg_topic_homepage);
        showMask();
        // Every field except itemId is a fixed literal. The event is reported on each onCreate,
        // including when the activity is recreated after a configuration change.
        ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
        builder.itemId = followId;
        builder.action = "03";
        builder.referrer = "follow_page";
        builder.sourceType = "2";
        AnalyticsReporter.reportEvent(builder.build());
    }

    @Override
    protected final List<Fragment> createFragments() {
        // Both tabs are NewsListFragment with the same id and differ only in the list type
        // argument. Their order matches createTitles.
        List<Fragment> fragments = new ArrayList<>();
        //热点
        fragments.add(NewsListFragment.newInstance(followId, 3));
        //最新
        fragments.add(NewsListFragment.newInstance(followId, 4));

        return fragments;
    }

    @Override
    protected final List<String> createTitles() {
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.hot));
        titles.add(getString(R.string.latest));
        return titles;
    }

    @Override
    protected final void loadData2() {
        // The share text stays without a name or path until the presenter's followData is set.
        mPresenter.loadFollowDetail(followId);
    }

    @Override
    protected final boolean isFollowEnabled() {
        // Follow is hidden and only unfollow is offered.
        return false;
    }

    @Override
    protected final boolean isUnfollowEnabled() {
        return true;
    }

    @Override
    protected final String getShareTitle() {
        // Same layout as the other homepages: the name line, a newline, the base address and the
        // topic path, or only the newline and address when there is no data.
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
