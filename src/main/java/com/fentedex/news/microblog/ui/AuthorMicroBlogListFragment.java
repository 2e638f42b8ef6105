/*
 * Shows the microblog posts of a single author. newInstance stores the author id in the arguments
 * and onCreate reads it back. loadData and onLoadMore then ask the presenter for that author's
 * posts, 20 on the first load and 5 per further page. Pull-to-refresh is switched off in
 * childInitView, so new posts arrive only through load-more.
 */
package com.fentedex.news.microblog.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public class AuthorMicroBlogListFragment extends BaseMicroBlogListFragment {
    private static final String ARG_AUTHOR_ID = "ARG_AUTHOR_ID";
    private String authorId;

    /**
     * The id travels in the argument bundle rather than a constructor parameter, so it is read
     * back in onCreate.
     */
    public static BaseMicroBlogListFragment newInstance(String authorId) {
        BaseMicroBlogListFragment authorMicroBlogListFragment = new AuthorMicroBlogListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_AUTHOR_ID, authorId);
        authorMicroBlogListFragment.setArguments(bundle);
        return authorMicroBlogListFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            authorId = getArguments().getString(ARG_AUTHOR_ID);
        }
    }

    @Override
    void childInitView() {
        // Only this subclass turns refresh off, and onRefresh below is left
        // empty.
        refreshLayout.setEnableRefresh(false);
    }

    @Override
    protected void loadData() {
        // With a null or empty id no request is made and the list stays empty.
        if (!TextUtils.isEmpty(authorId)) {
            mPresenter.loadAuthorBlogs(authorId, 20);
        }
    }

    @Override
    public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {

    }

    @Override
    public void onLoadMore(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        if (!TextUtils.isEmpty(authorId)) {
            // Each page after the first requests 5 more posts for the same author, against 20 in
            // the first load.
            mPresenter.loadAuthorBlogs(authorId, 5);
        }
    }

    @Override
    protected int getShowNoMoreInfoCount() {
        return 10;
    }
}
