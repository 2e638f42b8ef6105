/*
 * Hosts a two-tab match list: a filterable matches page and a subscribed page. The subscribed page
 * reports its count through SubscribedNumListener. The count goes into the second tab's title
 * through a SubscribedTabRunnable posted to the main thread.
 */
package com.fentedex.news.football.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import com.fentedex.news.auth.AccountAuthActivity;
import com.fentedex.news.football.adapter.MatchPagerAdapter;
import com.fentedex.news.football.fragment.MatchFilterFragment;
import com.fentedex.news.football.fragment.MatchFragment;
import com.fentedex.news.util2.ThreadUtils;
import com.fentedex.news.rtlviewpager.RtlViewPager;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

public class MatchListActivity extends AccountAuthActivity implements MatchFragment.SubscribedNumListener {
    /**
     * Package-private so SubscribedTabRunnable can retitle tab 1.
     */
    TabLayout tabLayout;
    private RtlViewPager viewPager;
    private AppCompatImageView backButton;
    private List<Fragment> fragments = new ArrayList<>();
    private MatchFilterFragment filterFragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, MatchListActivity.class);
        context.startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_all);

        backButton = findViewById(R.id.iv_back);
        tabLayout = findViewById(R.id.tab);
        viewPager = findViewById(R.id.ry);

        // Adding order fixes the tab indices: 0 is the filter page and 1 is the subscribed page,
        // whose title SubscribedTabRunnable rewrites.
        filterFragment = MatchFilterFragment.newInstance("", "");
        fragments.add(filterFragment);
        fragments.add(MatchFragment.newInstance("Subscribed"));

        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.matches));
        titles.add(getString(R.string.subscribed));

        // The fragments and titles lists are passed together, so both must keep the same length
        // and order.
        MatchPagerAdapter adapter = new MatchPagerAdapter(getSupportFragmentManager(), fragments, titles);

        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });

    }

    @Override
    public final void onSubscribedNumChanged(final int subscribedCount) {
        ThreadUtils.postToMain(new SubscribedTabRunnable(this, subscribedCount));
    }
}
