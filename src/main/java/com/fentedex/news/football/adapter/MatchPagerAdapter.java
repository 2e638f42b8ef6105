/*
 * Pages through a fixed list of fragments with matching titles, using FragmentStatePagerAdapter,
 * which can drop off-screen fragments and keep only their saved state.
 */
package com.fentedex.news.football.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class MatchPagerAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = "e";

    private List<Fragment> fragments;
    private List<String> titles;

    public MatchPagerAdapter(FragmentManager fm, List<Fragment> fragments,
                             List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // An empty title list gives every page a blank title; otherwise titles needs at least as
        // many entries as there are fragments.
        if (titles.isEmpty()) {
            return "";
        }
        return titles.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
        // all pages are rebuilt from the current list.
        return POSITION_NONE;
    }
}
