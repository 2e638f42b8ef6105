/*
 * Author homepage base: loads the author detail for the intent's author id, applies the light
 * theme, and lets the follow button follow but not unfollow.
 */
package com.fentedex.news.follow.homepage;

import android.os.Bundle;

public abstract class AuthorHomepageActivity extends BaseFollowHomepageActivity {
    protected String authorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be set before super.onCreate, which calls loadData2 and so reads this id.
        authorId = getIntent().getStringExtra("author_id");

        super.onCreate(savedInstanceState);
        applyLightTheme();
    }

    @Override
    public final void loadData2() {
        mPresenter.loadAuthorDetail(authorId);
    }

    @Override
    public final boolean isFollowEnabled() {
        return true;
    }

    @Override
    public final boolean isUnfollowEnabled() {
        return false;
    }
}
