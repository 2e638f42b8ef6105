/*
 * Lists the labels held in FollowLabelHelper's follow cache through a FollowCardAdapter, or shows
 * an empty state when the cache is empty. The "title" extra is passed to the adapter, and when it
 * equals "Following" an add button is shown. On each resume, every loaded label is re-marked as
 * followed or not against a fresh read of the cache. The result is passed through FollowingFilter
 * and handed to FollowListConsumer. Returning from any started activity reloads the list straight
 * from the cache.
 */
package com.fentedex.news.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fentedex.news.adapter.FollowCardAdapter;
import com.fentedex.news.auth.BaseAuthActivity;
import com.fentedex.news.channel.FollowLabelHelper;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.util2.IoMainTransformer;
import com.fentedex.news.widget.LoadingViewNew;
import com.transsnet.news.more.common.R;

import java.util.List;

public class FollowListActivity extends BaseAuthActivity {

    private AppCompatImageView backButton;
    private AppCompatImageView addButton;

    private RecyclerView listView;

    FollowCardAdapter adapter;
    private LoadingViewNew loadingView;
    List<FollowLabelData> followLabels;
    private TextView titleView;
    String channelTitle;
    private String channelId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_list);
        channelTitle = getIntent().getStringExtra("title");
        channelId = getIntent().getStringExtra("channelId");

        loadingView = findViewById(R.id.loading_view_list);
        loadingView.setOnClickListener(new FollowRefreshClickListener(this));

        backButton = findViewById(R.id.iv_back);
        addButton = findViewById(R.id.iv_add);
        backButton.setOnClickListener(new FollowBackClickListener(this));

        titleView = findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.following));
        listView = findViewById(R.id.ry_follow);

        adapter = new FollowCardAdapter(this, channelTitle);
        listView.setAdapter(adapter);

        // The match is exact and case-sensitive, so any other title leaves the add button hidden
        // and without a listener.
        if ("Following".equals(channelTitle)) {
            addButton.setVisibility(View.VISIBLE);
            addButton.setOnClickListener(new FollowExploreClickListener(this));
        }

        refreshData();
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onResume() {
        super.onResume();
        // Returns before any stream work when nothing was loaded, so an empty screen stays as
        // loadFollowedLabels left it.
        if (followLabels == null || followLabels.isEmpty()) {
            return;
        }
        List<FollowLabelData> followedLabels = FollowLabelHelper.getFollowCache();
        io.reactivex.Observable.fromIterable(followLabels)
                .compose(IoMainTransformer.INSTANCE)
                .map(item -> { FollowLabelData data = (FollowLabelData) item;
                    // List.contains compares with equals; for example, a label that was unfollowed
                    // elsewhere is no longer in the fresh cache and is set to false.
                    if (followedLabels.contains(data)) {
                        // This mutates the same objects held in followLabels and in the adapter,
                        // so the flags change even before the consumer runs.
                        data.setFollowed(true);
                    } else {
                        data.setFollowed(false);
                    }
                    return data;
                })
                .filter(new FollowingFilter(this))
                .toList().subscribe(new FollowListConsumer(this));
    }

    @SuppressLint("CheckResult")
    final void refreshData() {
        // The loading state is shown first, and loadFollowedLabels then replaces it with either
        // the empty state or the list.
        loadingView.showLoading();
        loadFollowedLabels();
    }

    private void loadFollowedLabels() {
        // Replaces followLabels with the list from the cache, which onResume later iterates.
        followLabels = FollowLabelHelper.getFollowCache();

        if (followLabels.isEmpty()) {
            loadingView.showEmpty("");
        } else {
            loadingView.setVisibility(View.GONE);
            adapter.updateLabels(followLabels);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads no matter what the request or result code is.
        loadFollowedLabels();
    }
}
