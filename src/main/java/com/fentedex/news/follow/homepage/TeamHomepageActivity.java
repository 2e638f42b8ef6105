/*
 * Homepage for a followed team, with news, fixtures, table and players tabs keyed by followId,
 * opening on fixtures. On creation it shows the league background and the mask and reports a view
 * event. The fixture and standings fragments get 2 and "2" where the league page passes 1 and "1".
 * Share text and the unfollow-only control work as on the league page.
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
import com.fentedex.news.football.fragment.FixtureFragment;
import com.fentedex.news.football.fragment.NewsListFragment;
import com.fentedex.news.football.fragment.StandingsWrapperFragment;
import com.fentedex.news.football.fragment.TeamPlayerFragment;
import com.fentedex.news.football.presenter.LeaguePresenter;
import com.fentedex.news.rtlviewpager.RtlViewPager;
import com.fentedex.news.util2.ShareUtils;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

public class TeamHomepageActivity
        extends BaseFollowHomepageActivity {

    public static void start(Context context, String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }

        Intent intent = new Intent(context, TeamHomepageActivity.class);
        intent.putExtra("followId", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same background drawable as the league page.
        backgroundImage.setImageResource(R.drawable.bg_league_follow);
        showMask();
        // Every field except itemId is a fixed literal, and the event is reported on each
        // onCreate, including recreation.
        ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
        builder.itemId = followId;
        builder.action = "03";
        builder.referrer = "follow_page";
        builder.sourceType = "2";
        AnalyticsReporter.reportEvent(builder.build());
    }

    @Override
    protected final void onViewPagerBound(RtlViewPager viewPager) {
        // Selects index 1, the fixtures tab. This override does not call super, so this selection
        // is all that happens here.
        viewPager.setCurrentItem(1);
    }

    @Override
    protected final List<Fragment> createFragments() {
        // The order must match createTitles, and fixtures must stay at index 1 for
        // onViewPagerBound.
        List<Fragment> fragments = new ArrayList<>();
        //文章
        fragments.add(NewsListFragment.newInstance(followId, 7));
        //赛程
        fragments.add(FixtureFragment.newInstance(2, followId));
        //积分榜
        fragments.add(StandingsWrapperFragment.newInstance(followId, "2"));
        //球员榜
        fragments.add(TeamPlayerFragment.newInstance(followId));
        return fragments;
    }

    @Override
    protected final List<String> createTitles() {
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.news));
        titles.add(getString(R.string.fixture));
        // The third tab uses the table string, where the league page uses standings.
        titles.add(getString(R.string.table));
        titles.add(getString(R.string.players));
        return titles;
    }

    @Override
    protected final void loadData2() {
        // The share text stays without a name or path until the presenter's followData is set.
        mPresenter.loadFollowDetail(followId);
    }

    @Override
    protected final boolean isFollowEnabled() {
        // Together with isUnfollowEnabled, this means the page offers only unfollow.
        return false;
    }

    @Override
    protected final boolean isUnfollowEnabled() {
        return true;
    }

    @Override
    protected final String getShareTitle() {
        // With no follow data, only the newline and base address are returned. Otherwise the topic
        // path from ShareUtils is appended.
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
