/*
 * Home video section. It builds one TabVideoListFragment per channel from ChannelRepository into a
 * ViewPager with a sliding tab strip, and passes visibility changes on to the tab on screen. The
 * shared player is paused on onPause, resumed on a later onResume, and destroyed when the fragment
 * is hidden. On resume or unhide, the current tab is refreshed when more than REFRESH_MILLIS has
 * passed since mLastUpdateTime, which is then reset to now.
 */
package com.fentedex.news.video.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.news.AppResources;
import com.fentedex.news.base.NewsBaseFragment;
import com.fentedex.news.channel.ChannelRepository;
import com.fentedex.news.data.ChannelData;
import com.fentedex.news.rtlviewpager.RtlViewPager;
import com.fentedex.news.video.list.VideoChannelPagerAdapter;
import com.fentedex.news.widget.SlidingTabLayout;
import com.news.player.core.PlayerManager;
import com.transsnet.news.more.common.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页视频入口
 */

public final class VideosFragment extends NewsBaseFragment implements SlidingTabLayout.OnTabSelectListener{

    public static final Companion Companion = new Companion((byte) 0);
    private final ArrayList<Fragment> fragmentList = new ArrayList();
    /**
     * Twenty minutes: 20 × 60000 = 1,200,000 ms.
     */
    private final long REFRESH_MILLIS = 20 * 60000;
    private VideoChannelPagerAdapter mPageAdapter;
    private boolean isPause;
    /**
     * Starts at Long.MAX_VALUE so the first onResume sees a negative gap and skips the refresh.
     */
    private long mLastUpdateTime = Long.MAX_VALUE;

    public final long getREFRESH_MILLIS() {
        return this.REFRESH_MILLIS;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        View inflate = layoutInflater.inflate(R.layout.fragment_video, viewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(inflate, "inflater.inflate(R.layou\u2026_video, container, false)");
        return inflate;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, bundle);
        initView(view);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Resumes only after a pause and while not hidden, because hiding destroys the player in
        // onHiddenChanged.
        if (this.isPause && !isHidden()) {
            PlayerManager videoPlayer = PlayerManager.peekInstance();
            if (videoPlayer != null) {
                videoPlayer.resume();
            }
        }
        // Example: returning 25 minutes after the last update gives 1,500,000 ms, which is over
        // the 1,200,000 ms limit, so the current tab refreshes.
        if (System.currentTimeMillis() - this.mLastUpdateTime > this.REFRESH_MILLIS) {
            refresh();
        }
        // Reset on every resume, whether or not a refresh ran, so the gap is measured from the
        // last visit.
        this.mLastUpdateTime = System.currentTimeMillis();
    }

    public void onPause() {
        super.onPause();
        this.isPause = true;
        PlayerManager videoPlayer = PlayerManager.peekInstance();
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    @Override
    public void onHiddenChanged(boolean z) {
        super.onHiddenChanged(z);
        // Hiding destroys the player outright instead of pausing it.
        if (z) {
            PlayerManager videoPlayer = PlayerManager.peekInstance();
            if (videoPlayer != null) {
                videoPlayer.destroy();
            }
        }
        if (!z) {
            long currentTimeMillis = System.currentTimeMillis();
            // Math.abs makes this check use the size of the gap. With the initial Long.MAX_VALUE
            // the difference is hugely negative, so its absolute value passes the limit, and an
            // unhide before any resume refreshes.
            if (Math.abs(currentTimeMillis - this.mLastUpdateTime) > this.REFRESH_MILLIS) {
                refresh();
            }
            this.mLastUpdateTime = System.currentTimeMillis();
        }
        // When hidden, the tab on screen unregisters its observer. When shown, it registers the
        // observer again and auto-plays. Tabs of other types are left alone.
        if (!this.fragmentList.isEmpty()) {
            Fragment fragment = this.fragmentList.get(((RtlViewPager) getView().findViewById(AppResources.ResourceIds.viewPager)).getCurrentItem());
            Intrinsics.checkExpressionValueIsNotNull(fragment, "fragmentList[viewPager!!.currentItem]");
            Fragment fragment2 = fragment;
            if (fragment2 instanceof TabVideoListFragment) {
                TabVideoListFragment tabVideoListFragment = (TabVideoListFragment) fragment2;
                tabVideoListFragment.autoPlayFirst(!z);
            }
        }
    }

    private final void initView(View view) {
        List<ChannelData> list = ChannelRepository.getChannels();
        // With no channels nothing is built; refresh and onHiddenChanged then skip their work
        // because fragmentList stays empty.
        if (!list.isEmpty()) {
            this.fragmentList.clear();
            Intrinsics.checkExpressionValueIsNotNull(list, "videoChannels");
            for (ChannelData channelData : list) {
                ArrayList<Fragment> arrayList = this.fragmentList;
                TabVideoListFragment.Companion companion = TabVideoListFragment.Companion;
                String str = channelData.channelId;
                Intrinsics.checkExpressionValueIsNotNull(str, "it.channelId");
                arrayList.add(TabVideoListFragment.Companion.create(str));
            }
            FragmentManager fragmentManager = getChildFragmentManager();
            Intrinsics.checkExpressionValueIsNotNull(fragmentManager, "childFragmentManager");
            // The adapter gets the channel list alongside the fragments, which were built in the
            // same order, so page i matches channel i.
            this.mPageAdapter = new VideoChannelPagerAdapter(fragmentManager, this.fragmentList, list);
            RtlViewPager rtlViewPager = (RtlViewPager) view.findViewById(R.id.viewPager);
            Intrinsics.checkExpressionValueIsNotNull(rtlViewPager, "viewPager");
            // Keeps up to ten pages on each side of the current one alive, so swiped-away tabs
            // keep their views and loaded lists.
            rtlViewPager.setOffscreenPageLimit(10);
            rtlViewPager.setAdapter(this.mPageAdapter);
            SlidingTabLayout slidingTabLayout = (SlidingTabLayout) getView().findViewById(AppResources.ResourceIds.tabLayout);
            slidingTabLayout.setViewPager((ViewPager) rtlViewPager);
            slidingTabLayout.setOnTabSelectListener(this);
            RtlViewPager rtlViewPager2 = rtlViewPager;
            rtlViewPager2.setCurrentItem(0);
        }
    }

    public final void refresh() {
        if (!this.fragmentList.isEmpty()) {
            // Only the tab on screen is refreshed; the other tabs keep their data.
            Fragment fragment = this.fragmentList.get(((RtlViewPager) getView().findViewById(AppResources.ResourceIds.viewPager)).getCurrentItem());
            Intrinsics.checkExpressionValueIsNotNull(fragment, "fragmentList[viewPager!!.currentItem]");
            Fragment fragment2 = fragment;
            if (fragment2 instanceof BaseVideoListFragment) {
                ((BaseVideoListFragment) fragment2).refreshData();
            }
        }
    }

    @Override
    public void onTabSelect(int i) {
        ((RtlViewPager) getView().findViewById(AppResources.ResourceIds.viewPager)).setCurrentItem(i, false);
    }

    @Override
    public void onTabReselect(int i) {
    }

    public static final VideosFragment newInstance() {
        return new VideosFragment();
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }
}
