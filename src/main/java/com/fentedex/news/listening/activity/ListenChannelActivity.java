package com.fentedex.news.listening.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.widget.TextView;

import com.fentedex.news.adapter.FollowListContract;
import com.fentedex.news.base.BaseActivity2;
import com.fentedex.news.fragment.ArticleListFragment;
import com.fentedex.news.listening.presenter.ListenChannelPresenter;
import com.transsnet.news.more.common.R;

/**
 * One listening sub-channel (opened from the channel rows of the listening feed): its articles in
 * a feed list under a title bar with the channel's display name.
 */
public class ListenChannelActivity extends BaseActivity2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listen_channel);

        // name is the sub-channel id handed to the list. displayName only sets the title.
        String name = getIntent().getStringExtra("EXTRA_KEY_LISTEN_CHANNEL_NAME");
        String displayName = getIntent().getStringExtra("EXTRA_KEY_LISTEN_CHANNEL_DISPLAY_NAME");

        AppCompatImageView back = findViewById(R.id.iv_back);
        TextView tvTitle = findViewById(R.id.tvTitle);
        // An empty display name leaves the title from the layout.
        if (!TextUtils.isEmpty(displayName)) {
            tvTitle.setText(displayName);
        }
        back.setOnClickListener(v -> finish());

        // The name is passed on as is, even when it is null.
        Fragment fragment = ChannelFragment.forSubChannel(name);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, fragment)
                .commit();
        // No pager marks the list visible here, so it is done by hand.
        fragment.setUserVisibleHint(true);
    }

    /**
     * The feed list of the "listening" channel, paged by ListenChannelPresenter for one
     * sub-channel.
     */
    public static class ChannelFragment extends ArticleListFragment {
        /**
         * The argument key under which forSubChannel stores the id and getPrsenter reads it back.
         */
        private static final String SUB_CHANNEL_ID = "sub_channel_id";

        static ChannelFragment forSubChannel(String subChannelId) {
            ChannelFragment fragment = new ChannelFragment();
            Bundle args = new Bundle();
            // The channel is always "listening"; the presenter is given the same literal.
            args.putString("channel_id", "listening");
            args.putString(SUB_CHANNEL_ID, subChannelId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public FollowListContract.ArticlePresenter getPrsenter() {
            // getArguments is read without a null check, so this fragment must be created through
            // forSubChannel.
            return new ListenChannelPresenter(this, "listening", getArguments().getString(SUB_CHANNEL_ID));
        }
    }
}
