/*
 * Author homepage that shows one article list for the author id passed under "author_id", with no
 * tab titles. It builds share text from the follow data held by the presenter.
 */
package com.fentedex.news.follow.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.football.fragment.NewsListFragment;
import com.fentedex.news.football.presenter.LeaguePresenter;
import com.fentedex.news.util2.ShareUtils;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArticleAuthorActivity extends AuthorHomepageActivity {

    public static void start(Context context, String id) {
        // A null or empty id starts nothing, and the caller gets no error.
        if (TextUtils.isEmpty(id)) {
            return;
        }

        Intent intent = new Intent(context, ArticleAuthorActivity.class);
        intent.putExtra("author_id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();
        //文章
        fragments.add(NewsListFragment.newInstance(authorId, 1));
        return fragments;
    }

    @Override
    protected final List<String> createTitles() {
        return Collections.emptyList();
    }

    @Override
    protected final String getShareTitle() {
        // Before the presenter has follow data, the text is only a newline and the base site
        // address. Once the data is there, it becomes the localized share line, a newline, the
        // address and the author path from ShareUtils.
        StringBuilder shareTitle = new StringBuilder();
        // Assumes mPresenter is a LeaguePresenter; any other presenter type throws
        // ClassCastException here.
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
}
