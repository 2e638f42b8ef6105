/*
 * Pages the video channel fragments in a ViewPager and gives SlidingTabLayout the channel list for
 * its tabs. Both lists are read by the same position: fragmentList sets the page count and
 * channelList supplies the titles, so channelList must be at least as long as fragmentList. Since
 * getItemPosition returns POSITION_NONE, each notifyDataSetChanged rebuilds the pages from the
 * current lists.
 */
package com.fentedex.news.video.list;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fentedex.news.data.ChannelData;
import com.fentedex.news.widget.SlidingTabLayout;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class VideoChannelPagerAdapter extends FragmentStatePagerAdapter implements SlidingTabLayout.ChannelProvider {
    private final List<Fragment> fragmentList;
    private final List<ChannelData> channelList;

    public VideoChannelPagerAdapter(FragmentManager fm, List<? extends Fragment> fragmentList, List<? extends ChannelData> channelList) {
        super(fm);
        Intrinsics.checkParameterIsNotNull(fm, "fm");
        Intrinsics.checkParameterIsNotNull(fragmentList, "fragmentList");
        Intrinsics.checkParameterIsNotNull(channelList, "channelList");
        // The caller's list objects are kept, not copied, so later changes to them show up after
        // notifyDataSetChanged.
        this.fragmentList = (List<Fragment>) fragmentList;
        this.channelList = (List<ChannelData>) channelList;
    }

    @Override
    public final Fragment getItem(int i) {
        return this.fragmentList.get(i);
    }

    @Override
    public final int getCount() {
        return this.fragmentList.size();
    }

    @Override
    public final CharSequence getPageTitle(int i) {
        // Example: with channels "Top" and "Music", page 1 is titled "Music".
        return (CharSequence) this.channelList.get(i).channelName;
    }

    @Override
    public final List<ChannelData> getChannelList() {
        return this.channelList;
    }

    // POSITION_NONE: every page is recreated on notifyDataSetChanged
    @Override
    public final int getItemPosition(Object object) {
        Intrinsics.checkParameterIsNotNull(object, "object");
        return -2;
    }
}
