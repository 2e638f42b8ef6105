/*
 * Builds a two-page ViewPager, with the offline list first and the saved list second, and ties it
 * to a custom tab bar in both directions. The bar is given the pager and its titles, and a tab
 * selection moves the pager. The page shown first comes from the "tab" argument set by
 * newInstance.
 */
package com.fentedex.news.offline;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.news.saved.SavedFragment;
import com.fentedex.news.widget.CustomTabLayout;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer's offline and saved pages as two tabs; "tab" picks the one shown first.
 */
public class OfflineFragment extends Fragment implements CustomTabLayout.OnTabSelectListener {
    private ViewPager viewPager;

    public static OfflineFragment newInstance(int tab) {
        OfflineFragment fragment = new OfflineFragment();
        Bundle args = new Bundle();
        // This is an index into the page list: 0 is offline and 1 is saved.
        args.putInt("tab", tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offline, container, false);
        viewPager = view.findViewById(R.id.view_pager);
        CustomTabLayout tabLayout = view.findViewById(R.id.offline_tab);
        // Back closes the host activity, not just this fragment.
        view.findViewById(R.id.img_back).setOnClickListener(v -> getActivity().finish());
        // Fragments and titles are built in matching order, and the adapter and tab bar pair them
        // by index.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(OfflineSubFragment.newInstance());
        fragments.add(new SavedFragment());
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.offline));
        titles.add(getString(R.string.saved));
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), fragments, titles));
        // A limit of 1 keeps the other of the two pages alive, so switching tabs does not recreate
        // it.
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setViewPager(viewPager, titles);
        tabLayout.setOnTabSelectListener(this);
        // Missing arguments or a missing key fall back to page 0; ViewPager clamps an out-of-range
        // number to 0 or 1.
        viewPager.setCurrentItem(getArguments() != null ? getArguments().getInt("tab", 0) : 0);
        return view;
    }

    @Override
    public void onTabSelected(int position) {
        // Passing false skips the slide animation, so a tab tap jumps straight to its page.
        viewPager.setCurrentItem(position, false);
    }
}
