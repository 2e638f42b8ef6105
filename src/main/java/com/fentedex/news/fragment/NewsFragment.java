/*
 * Runs the news home screen: a tab strip bound to a pager that has one fragment per visible
 * channel. initView loads the channels, keeps the shown ones and builds the fragment list
 * alongside them in the same order, then opens on "for_you". Tapping the settings icon opens the
 * channel editor. Returning with RESULT_OK rebuilds the lists and the adapter, while result 200
 * only reselects the stored channel. The chosen-channel index in ChannelItem is shared state: page
 * changes write it, and onHiddenChanged, the editor return and the pager read it.
 */
package com.fentedex.news.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fentedex.news.video.list.VideoChannelPagerAdapter;
import com.fentedex.news.activity.TabAdjustActivity;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.base.NewsBaseFragment;
import com.fentedex.news.channel.AnalyticsManager;
import com.fentedex.news.data.ChannelData;
import com.fentedex.news.data.ChannelItem;
import com.fentedex.news.util2.ThreadUtils;
import com.fentedex.news.rtlviewpager.RtlViewPager;
import com.fentedex.news.widget.SlidingTabLayout;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the settings icon and as the tab-select listener for the strip.
 */
public class NewsFragment extends NewsBaseFragment implements View.OnClickListener,
        SlidingTabLayout.OnTabSelectListener {

    private SlidingTabLayout slidingTabLayout;
    private RtlViewPager viewPager;
    private View mView;
    private VideoChannelPagerAdapter mPageAdapter;
    private ImageView tabSettingView;
    private long lastClick;
    /**
     * fragmentList and mShowChannelList are filled together, so index i of each refers to the same
     * channel and the same pager position.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Holds every channel, hidden ones included; only channels with show set reach the pager.
     */
    private List<ChannelData> mChannelList = new ArrayList<>();
    private List<ChannelData> mShowChannelList = new ArrayList<>();
    /**
     * The last shown channel with id "for_you" met while building the lists.
     */
    private ChannelData forYouChannel;

    private ChannelData followChannel;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The view is inflated once and then reused. On a later call it is detached from its old
        // parent, because a view that still has a parent cannot be returned for a new container.
        // initView runs only on the first inflation, so the pages are not rebuilt.
        if (mView != null) {
            ViewGroup group = (ViewGroup) mView.getParent();
            if (group != null) {
                group.removeView(mView);
            }
        } else {
            mView = inflater.inflate(R.layout.fragment_news, container, false);
            initView(mView);
        }
        return mView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        int currentIndex = ChannelItem.getChosenChannel();
        // The shared index can be stale or negative, for example 5 when there are 5 pages, and is
        // then ignored.
        if (currentIndex < fragmentList.size() && currentIndex >= 0) {
            Fragment fragment = fragmentList.get(currentIndex);
            if (fragment instanceof ArticleListFragment) {
                ArticleListFragment listFrg = (ArticleListFragment) fragment;
                // Passes true when the fragment becomes visible and false when it is hidden.
                listFrg.tryUploadData(!hidden);
                if (!hidden) {
                    listFrg.updataBottomRefreshBtn();
                }
            }
        }
    }

    public static NewsFragment getInstance() {
        NewsFragment fragment = new NewsFragment();
        return fragment;
    }

    private void initView(View mView) {

        slidingTabLayout = mView.findViewById(R.id.tabLayout);
        viewPager = mView.findViewById(R.id.news_content);
        tabSettingView = mView.findViewById(R.id.tab_settings);
        tabSettingView.setOnClickListener(this);


        // 初始化channelList
        mChannelList.clear();
        // Falls back to AnalyticsManager.loadChannels only when ChannelItem holds no channels and
        // a context is attached; otherwise it copies ChannelItem.
        if (ChannelItem.getChannelItems().size() == 0 && getContext() != null) {
            mChannelList.addAll(AnalyticsManager.loadChannels(getContext()));
        } else {
            mChannelList.addAll(ChannelItem.getChannelItems());
        }
        fragmentList.clear();
        mShowChannelList.clear();
        // With channels a (shown), b (hidden) and c (shown), a becomes page 0 and c page 1. Pager
        // positions therefore index mShowChannelList, not mChannelList.
        for (int i = 0; i < mChannelList.size(); i++) {
            ChannelData channelData = mChannelList.get(i);
            if (channelData.show) {
                mShowChannelList.add(channelData);
                if ("for_you".equals(channelData.channelId)) {
                    forYouChannel = channelData;
                }
                // The "topic" channel gets a FollowRecommendFragment here and in the rebuild after
                // editing.
                if ("topic".equals(channelData.channelId)) {
                    FollowRecommendFragment followRecommendFragment = FollowRecommendFragment.newInstance("Follow");
                    fragmentList.add(followRecommendFragment);
                } else {
                    ArticleListFragment articleListFragment = ArticleListFragment.newInstance(channelData.channelId);
                    fragmentList.add(articleListFragment);
                }
            }
        }

        mPageAdapter = new VideoChannelPagerAdapter(getChildFragmentManager(), fragmentList, mShowChannelList);
        viewPager.setAdapter(mPageAdapter);
        // Keeps up to 10 pages on each side of the current one alive instead of destroying them.
        viewPager.setOffscreenPageLimit(10);
        slidingTabLayout.setViewPager(viewPager);
        // The page the user is on is the chosen channel that onHiddenChanged and the editor's return read.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ChannelItem.setChosenChannel(position);
            }
        });

        // If "for_you" is not shown, no page matches and the pager stays on its first page.
        selectPageByChannelId("for_you");

        slidingTabLayout.setOnTabSelectListener(this);
    }

    /**
     * 打开新闻分类编辑页面
     */
    @Override
    public void onClick(View v) {
        // Request code 1000 is the one onActivityResult checks.
        startActivityForResult(new Intent(getActivity(), TabAdjustActivity.class), 1000);
    }

    public void refresh() {
        // Does nothing before the view exists or when the current position has no fragment. Only
        // ArticleListFragment pages are refreshed.
        if (viewPager == null || viewPager.getCurrentItem() >= fragmentList.size()) {
            return;
        }
        Fragment fragment = fragmentList.get(viewPager.getCurrentItem());
        if (fragment instanceof ArticleListFragment) {
            ((ArticleListFragment) fragment).refresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                // 从编辑页面返回
                mChannelList.clear();
                // Reloads only from ChannelItem, with no AnalyticsManager fallback, then rebuilds
                // the lists the same way initView does.
                mChannelList.addAll(ChannelItem.getChannelItems());
                fragmentList.clear();
                mShowChannelList.clear();
                for (ChannelData channelData : mChannelList) {
                    if (channelData.show) {
                        mShowChannelList.add(channelData);
                        if ("for_you".equals(channelData.channelId)) {
                            forYouChannel = channelData;
                        }
                        if ("topic".equals(channelData.channelId)) {
                            FollowRecommendFragment followRecommendFragment = FollowRecommendFragment.newInstance("Follow");
                            fragmentList.add(followRecommendFragment);
                        } else {
                            ArticleListFragment articleListFragment = ArticleListFragment.newInstance(channelData.channelId);
                            fragmentList.add(articleListFragment);
                        }
                    }
                }

                int chosenPosition = ChannelItem.getChosenChannel();
                // Clamps a position past the new page count to the first page, for example chosen
                // 7 with 5 pages becomes 0. Negative values are not clamped.
                if (chosenPosition >= fragmentList.size()) {
                    chosenPosition = 0;
                }
                mPageAdapter = new VideoChannelPagerAdapter(getChildFragmentManager(), fragmentList, mShowChannelList);
                viewPager.setAdapter(null);
                viewPager.setAdapter(mPageAdapter);
                // Jumps without animation, then rebinds the strip to the new adapter.
                viewPager.setCurrentItem(chosenPosition, false);
                slidingTabLayout.setViewPager(viewPager);
                // Posted to the main thread so the tab highlight is updated after the current
                // main-thread work has finished.
                ThreadUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        slidingTabLayout.updateTabSelection();
                    }
                });

            } else if (resultCode == 200) {
                // 选中当前位置
                int chosenPosition = ChannelItem.getChosenChannel();
                if (chosenPosition >= fragmentList.size()) {
                    chosenPosition = 0;
                }
                viewPager.setCurrentItem(chosenPosition, false);
                ThreadUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        slidingTabLayout.updateTabSelection();
                    }
                });
            }
        }
    }

    /**
     * Scans the shown channels and moves to the first one whose id matches, using the pager's
     * default animated switch. It does nothing if the view is not yet created or no shown channel
     * has that id.
     */
    public void selectPageByChannelId(@NonNull String recChannelId) {
        if (viewPager == null) {
            return;
        }
        for (int i = 0; i < mShowChannelList.size(); i++) {
            String channelId = mShowChannelList.get(i).channelId;
            if (recChannelId.equals(channelId)) {
                viewPager.setCurrentItem(i);
                break;
            }
        }
    }

    @Override
    public void onTabSelect(int position) {
        String channelId = null;
        // A position outside the shown list leaves channelId null, and the event is still reported
        // with a null fromType.
        try {
            channelId = mShowChannelList.get(position).channelId;
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            // do nothing.
        }
        ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
        builder.fromType = channelId;
        builder.action = "button_click";
        builder.referrer = "channel"; // 上一层
        AnalyticsReporter.reportEvent(builder.build());

        // Switches pages without animation. onPageSelected then stores the new index.
        viewPager.setCurrentItem(position, false);
    }

    /**
     * Tapping the tab that is already selected does nothing.
     */
    @Override
    public void onTabReselect(int position) {

    }

}
