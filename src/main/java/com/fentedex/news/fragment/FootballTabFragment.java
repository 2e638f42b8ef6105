/*
 * Football tab of the article list that uses a FootballFollowPresenter. On top of the base class
 * bus subscriptions, it forwards follow changes with bizType "2" and match events to the
 * presenter. A result for request code 100 clears the presenter's selection.
 */
package com.fentedex.news.fragment;

import android.content.Intent;

import com.fentedex.news.adapter.FollowListContract;
import com.fentedex.news.adapter.FootballFollowPresenter;
import com.fentedex.news.base2.FollowLabelHolder;
import com.fentedex.news.base2.MatchHolder;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.util2.RxTransformers;

import io.reactivex.disposables.Disposable;

public class FootballTabFragment extends ArticleListFragment {
    public static FootballTabFragment getInstance() {
        return new FootballTabFragment();
    }

    @Override
    public FollowListContract.ArticlePresenter getPrsenter() {
        return new FootballFollowPresenter(this);
    }

    @Override
    protected void registRxbus() {
        super.registRxbus();
        Disposable disposable = RxBus.SingletonHolder.getInstance().toObservable(FollowLabelHolder.class)
                .compose(RxTransformers.defaultTransformer())
                .subscribe(event -> {
                    // Follow events whose label bizType is not "2" are ignored, as are all events
                    // while the presenter is null.
                    if (presenter != null && "2".equals(event.followLabel.bizType)) {
                        ((FootballFollowPresenter) presenter).selectPopular(event);
                    }
                });
        compositeDisposable.add(disposable);

        // Each MatchHolder event goes to selectFeed, and the subscription is added to the same
        // compositeDisposable as the follow subscription.
        disposable = RxBus.SingletonHolder.getInstance().toObservable(MatchHolder.class)
                .compose(RxTransformers.defaultTransformer())
                .subscribe(event -> {
                    ((FootballFollowPresenter) presenter).selectFeed(event);
                });
        compositeDisposable.add(disposable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 clears the selection; other results are left to the base class.
        if (requestCode == 100) {
            ((FootballFollowPresenter) presenter).clearSelection();
        }
    }

}
