/*
 * Turns the generic author homepage into a microblog author page. It hides the share button and
 * widens the follow button's end margin in the collapsed header state. It supplies exactly one
 * page, the author's microblog list, with no tab titles and an empty share title.
 */
package com.fentedex.news.microblog.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.fentedex.news.follow.homepage.AuthorHomepageActivity;
import com.fentedex.news.util2.DimenUtils;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MicroBlogAuthorActivity extends AuthorHomepageActivity {

    /**
     * A null or empty id returns without starting anything, so the page is never opened without an
     * author.
     */
    public static void startWithAuthor(Context context, String authorId) {
        if (TextUtils.isEmpty(authorId)) {
            return;
        }
        Intent intent = new Intent(context, MicroBlogAuthorActivity.class);
        // The id is passed under the "author_id" extra.
        intent.putExtra("author_id", authorId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shareButton != null) {
            shareButton.setVisibility(View.GONE);
        }
        // The end constraint set may be missing, in which case the margin change is skipped.
        ConstraintSet endSet = collapsingToolbar.getConstraintSet(R.layout.header_league_motion_end);
        if (endSet != null) {
            // 16dp is converted to pixels for the current screen density before it is set as the
            // follow button's end margin.
            endSet.setMargin(R.id.fb_follow, ConstraintSet.END, DimenUtils.dpToPx(this, 16));
            // The edited set only changes the header after the motion scene is rebuilt.
            collapsingToolbar.rebuildScene();
        }
    }

    @Override
    protected final List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();
        // The single list page is built with the inherited authorId.
        fragments.add(AuthorMicroBlogListFragment.newInstance(authorId));
        return fragments;
    }

    @Override
    protected final List<String> createTitles() {
        // An empty title list goes with the single page above.
        return Collections.emptyList();
    }

    @Override
    protected final String getShareTitle() {
        return "";
    }
}
