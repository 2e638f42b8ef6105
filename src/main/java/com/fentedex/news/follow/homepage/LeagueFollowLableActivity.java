/*
 * Homepage for a followed league, with four tabs (news, fixtures, standings and players), all
 * keyed by the id passed as followId. It opens on the fixtures tab, loads the follow detail
 * through the presenter and shows the unfollow control, not the follow one. Share text comes from
 * the presenter's follow data.
 */
package com.fentedex.news.follow.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.football.fragment.FixtureFragment;
import com.fentedex.news.football.fragment.LeaguePlayerFragment;
import com.fentedex.news.football.fragment.NewsListFragment;
import com.fentedex.news.football.fragment.StandingsWrapperFragment;
import com.fentedex.news.football.presenter.LeaguePresenter;
import com.fentedex.news.rtlviewpager.RtlViewPager;
import com.fentedex.news.util2.ShareUtils;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

public class LeagueFollowLableActivity
        extends BaseFollowHomepageActivity {

    public static void start(Context context, String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }

        Intent intent = new Intent(context, LeagueFollowLableActivity.class);
        intent.putExtra("followId", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backgroundImage.setImageResource(R.drawable.bg_league_follow);
    }

    /**
     * The order must match createTitles index by index. The selection in onViewPagerBound also
     * depends on fixtures being at index 1.
     */
    @Override
    protected final List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();
        //文章
        fragments.add(NewsListFragment.newInstance(followId, 6));
        //赛程
        fragments.add(FixtureFragment.newInstance(1, followId));
        //积分榜
        fragments.add(StandingsWrapperFragment.newInstance(followId, "1"));
        //球员榜
        fragments.add(LeaguePlayerFragment.newInstance(followId));

        return fragments;
    }

    @Override
    protected final void onViewPagerBound(RtlViewPager viewPager) {
        super.onViewPagerBound(viewPager);
        // Set after super so that the pager starts on fixtures instead of news.
        viewPager.setCurrentItem(1);
    }

    @Override
    protected final List<String> createTitles() {
        // Four titles, one for each fragment in createFragments and in the same order.
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.news));
        titles.add(getString(R.string.fixture));
        titles.add(getString(R.string.standings));
        titles.add(getString(R.string.players));
        return titles;
    }

    @Override
    protected final void loadData2() {
        // getShareTitle reads the presenter's followData, so the share text has no name or path
        // until that field is set.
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
        // With no follow data yet, only the newline and the base address remain. Otherwise the
        // name line comes first and the ShareUtils.getTopicUrl path last.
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
