package com.fentedex.news.myfollow;

import android.os.Bundle;

import com.fentedex.news.activity.FollowListActivity;

/**
 * "My following": the followed labels, with the add button that opens explore.
 */
public class MyFollowingActivity extends FollowListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate because the parent reads the title there.
        getIntent().putExtra("title", "Following");
        super.onCreate(savedInstanceState);
    }
}
