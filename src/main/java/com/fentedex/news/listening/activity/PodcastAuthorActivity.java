/*
 * Specializes the author homepage for podcast authors. start opens it with the id under author_id.
 * createFragments gives a single audio-list page with no tab titles, and getShareTitle builds the
 * share text from the presenter's followData.
 */
package com.fentedex.news.listening.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.football.presenter.LeaguePresenter;
import com.fentedex.news.follow.homepage.AuthorHomepageActivity;
import com.fentedex.news.listening.fragment.PodcastAuthorListFragment;
import com.fentedex.news.util2.ShareUtils;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A podcast author's page: the author header of the follow homepage over the author's audio list.
 */
public class PodcastAuthorActivity extends AuthorHomepageActivity {

    public static void start(Context context, String id) {
        // A null or empty id starts nothing.
        if (TextUtils.isEmpty(id)) {
            return;
        }

        Intent intent = new Intent(context, PodcastAuthorActivity.class);
        intent.putExtra("author_id", id);
        context.startActivity(intent);
    }

    @Override
    public final List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();
        //音频
        fragments.add(PodcastAuthorListFragment.newInstance(authorId));
        return fragments;
    }

    @Override
    public final List<String> createTitles() {
        // The single page gets an empty title list.
        return Collections.emptyList();
    }

    @Override
    public final String getShareTitle() {
        StringBuilder shareTitle = new StringBuilder();
        // With no followData, the text holds only a newline and the site address; with it, the
        // share line comes before the address and the author path follows it.
        FollowLabelData data = ((LeaguePresenter) mPresenter).followData;
        if (data != null) {
            shareTitle.append(getString(R.string.follow_label_share_default, data.name));
        }
        shareTitle.append("\n");
        shareTitle.append("https://www.newsportal.example/");
        if (data != null) {
            shareTitle.append(ShareUtils.getAuthorUrl(data));
        }
        return shareTitle.toString();
    }

    /**
     * Called by the audio list's retry, so the author header loads again with the list.
     */
    public final void reloadAuthor() {
        // authorId is inherited from the homepage activity.
        mPresenter.loadAuthorDetail(authorId);
    }
}
