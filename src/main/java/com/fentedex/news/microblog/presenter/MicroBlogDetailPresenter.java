/*
 * Loads one micro-blog by id and tells the detail view either to show it or to show a failure. The
 * subscription's Disposable goes to the base presenter through addDisposable, and each result is
 * dropped when no view is attached.
 */
package com.fentedex.news.microblog.presenter;

import android.text.TextUtils;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.microblog.contract.MicroBlogDetailContract;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class MicroBlogDetailPresenter extends MicroBlogDetailContract.Presenter {

    public final void loadDetail(String id) {
        model.getMicroBlogDetail2(id).subscribe(new Observer<BaseResponse<ListArticle>>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(BaseResponse<ListArticle> listArticleBaseResponse) {
                ListArticle listArticle = listArticleBaseResponse.data;
                MicroBlogDetailContract.DetailView view = getView();
                if (view != null) {
                    // A response with no data, or with an empty id, counts as a failed load that
                    // is not a network error, so showLoadFailed gets false; onError below passes
                    // true for any thrown error.
                    if (listArticle != null && !TextUtils.isEmpty(listArticle.id)) {
                        view.showArticle(listArticle);
                    } else {
                        view.showLoadFailed(false);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                MicroBlogDetailContract.DetailView view = getView();
                if (view != null) {
                    view.showLoadFailed(true);
                }
            }

            @Override
            public void onComplete() {
            }

        });
    }
}
