/*
 * Retitles the subscribed tab of the match list with the current count; onSubscribedNumChanged
 * posts it to the main thread.
 */
package com.fentedex.news.football.activity;

import android.support.design.widget.TabLayout;

import com.fentedex.news.util2.TextFormatter;
import com.transsnet.news.more.common.R;

final class SubscribedTabRunnable implements Runnable {
    private final MatchListActivity activity;
    private final int subscribedCount;

    @Override
    public final void run() {
        TabLayout.Tab tabAt = activity.tabLayout.getTabAt(1);
        // A count of 5 gives the subscribed_num text with the formatted 5; zero or a negative
        // count restores the plain subscribed title.
        if (subscribedCount > 0) {
            tabAt.setText(activity.getString(R.string.subscribed_num, TextFormatter.formatCount(subscribedCount)));
        } else {
            tabAt.setText(activity.getString(R.string.subscribed));
        }
    }

    SubscribedTabRunnable(MatchListActivity activity, int subscribedCount) {
        this.activity = activity;
        this.subscribedCount = subscribedCount;
    }
}
