/*
 * Follow callback for one article on the detail screen. On success it stores the new follow state
 * in the article's publisher and shows it. On failure it leaves the stored state untouched and
 * shows that last stored value again. Both paths skip the view when the presenter has none
 * attached.
 */
package com.fentedex.news.microblog.presenter;

import com.fentedex.news.data.ListArticle;
import com.fentedex.news.follow.FollowManager;
import com.fentedex.news.microblog.contract.MicroBlogDetailContract;

public final class MicroBlogDetailPresenter$2 implements FollowManager.FollowCallback {
    final MicroBlogDetailPresenter presenter;
    final ListArticle article;

    public MicroBlogDetailPresenter$2(MicroBlogDetailPresenter presenter, ListArticle article) {
        this.presenter = presenter;
        this.article = article;
    }

    @Override // com.fentedex.news.follow.FollowManager.FollowCallback
    public final void onSuccess(boolean isFollow) {
        // The state is written before the view check, so the article keeps it even when no view is
        // attached.
        this.article.publisher.isFollow = isFollow;
        MicroBlogDetailContract.DetailView view = this.presenter.getView();
        if (view != null) {
            view.showFollowState(this.article.publisher.isFollow);
        }
    }

    @Override // com.fentedex.news.follow.FollowManager.FollowCallback
    public final void onFailure() {
        MicroBlogDetailContract.DetailView view = this.presenter.getView();
        if (view != null) {
            view.showFollowState(this.article.publisher.isFollow);
        }
    }
}
