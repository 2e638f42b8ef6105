/*
 * Hosts two tabs in a ViewPager, reading history first and notifications second, plus an edit
 * button that applies only to the history tab. The edit button forwards to
 * HistoryFragment.editModelClick and relabels itself from the mode that call returns. Selecting
 * the notifications tab clears the badge flag and marks every notification read through
 * ThreadUtils.postToDaemon, then rebuilds the tab strip via runOnUiThread. onStart calls
 * BadgeManager.refresh each time the screen starts.
 */
package com.fentedex.news.history;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.auth.AccountAuthActivity;
import com.fentedex.news.data.HistoryDb;
import com.fentedex.news.fcm.NotificationListFragment;
import com.fentedex.news.fcm.appops.BadgeManager;
import com.fentedex.news.offline.TabPagerAdapter;
import com.fentedex.news.util2.ThreadUtils;
import com.fentedex.news.widget.CustomTabLayout;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

public class ReadHistoryActivity extends AccountAuthActivity implements
    ViewPager.OnPageChangeListener, View.OnClickListener, CustomTabLayout.OnTabSelectListener {

    private ViewPager viewPager;
    private TextView editView;
    private HistoryFragment historyFragment;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    CustomTabLayout tabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_history);
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.offline_tab);
        editView = findViewById(R.id.edit);
        editView.setOnClickListener(this);
        View imgBack = findViewById(R.id.img_back);

        imgBack.setOnClickListener(new ReadHistoryBackListener(this));

        // Kept as a field so edit clicks can reach it. Fragments and titles are added in the same
        // order, and positions 0 and 1 are what onPageSelected and onTabSelected test for.
        historyFragment = HistoryFragment.newInstance(true);
        fragments.add(historyFragment);
        fragments.add(NotificationListFragment.newInstance());
        titles.add(getString(R.string.history));
        titles.add(getString(R.string.notifications));

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        // With two pages and a limit of 1, the page not on screen is kept alive, so neither
        // fragment is destroyed by swiping.
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setViewPager(viewPager, titles);
        tabLayout.setOnTabSelectListener(this);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(this);
    }

    @Override public void onStart() {
        super.onStart();
        BadgeManager.refresh(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.edit) {
            // The label follows the mode the fragment reports. The cancel string comes from a
            // different R class than the edit string.
            boolean editModel = historyFragment.editModelClick();
            if (editModel) {
                editView.setText(com.netease.caipiao.dcsdk.R.string.cancel);
            } else {
                editView.setText(R.string.edit);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        int visibility = View.GONE;
        if (position == 0) {
            visibility = View.VISIBLE;
        }
        editView.setVisibility(visibility);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public final void onTabSelected(final int position) {
        // Only the notifications tab triggers the badge clear and the mark-all-read update.
        if (position == 1) {
            ThreadUtils.postToDaemon(new Runnable() {
                @Override
                public void run() {
                    BadgeManager.setHasNew(false);
                    HistoryDb.getInstance(App.instance).notificationDao().updateAllNewsToRead();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // rebuild and redraw the tabs once the notifications are marked read
                            tabLayout.populateTabs();
                            tabLayout.invalidate();
                        }
                    });
                }
            });
        }
        // Runs for every tab, switching pages without animation. For the notifications tab the
        // background work is only queued by this point.
        viewPager.setCurrentItem(position, false);
    }
}
