/*
 * Hosts the offline screen: reads the tab index from the TAB extra (0 when absent) and shows an
 * OfflineFragment built for that tab; startWithTab launches it with that extra set.
 */
package com.fentedex.news.offline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fentedex.news.auth.AccountAuthActivity;
import com.transsnet.news.more.common.R;

public class OfflineActivity extends AccountAuthActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_offline);

        int tabStatus = getIntent().getIntExtra("TAB", 0);
        OfflineFragment offlineFragment = OfflineFragment.newInstance(tabStatus);
        // The fragment replaces whatever sits in the view with the design library's container id.
        getSupportFragmentManager().beginTransaction()
                .replace(android.support.design.R.id.container, offlineFragment)
                .commit();
    }

    public static void startWithTab(Context context, int tabStatus) {
        Intent intent = new Intent(context, OfflineActivity.class);
        intent.putExtra("TAB", tabStatus);
        context.startActivity(intent);
    }
}
