/*
 * Declares the roles for the screen that shows one micro-blog. The model fetches one article by id
 * as an RxJava Observable, the view shows the article, its follow state or a load failure, and the
 * presenter is bound to both.
 */
package com.fentedex.news.microblog.contract;

import com.fentedex.common.mvpbase.BaseModel;
import com.fentedex.common.mvpbase.BasePresenter;
import com.fentedex.common.mvpbase.BaseView;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ListArticle;

import io.reactivex.Observable;

public interface MicroBlogDetailContract {

    interface Model extends BaseModel {

        Observable<BaseResponse<ListArticle>> getMicroBlogDetail2(String id);
    }

    interface DetailView extends BaseView {
        void showArticle(ListArticle listArticle);

        void showFollowState(boolean isFollow);

        /**
         * MicroBlogDetailPresenter passes true when the request threw, and false when the response
         * held no usable article.
         */
        void showLoadFailed(boolean networkError);
    }

    abstract class Presenter extends BasePresenter<Model, DetailView> {
    }
}
