/*
 * Declares the model, view and presenter roles for a micro-blog list. The model returns
 * recommended posts for a channel, or an author's posts paged by the last seen id and a count. The
 * presenter owns the list data and answers item queries for a MicroBlogListAdapter. The view
 * switches between load-state pages, ends load-more and shows toasts.
 */
package com.fentedex.news.microblog.contract;

import com.fentedex.common.mvpbase.BaseModel;
import com.fentedex.common.mvpbase.BasePresenter;
import com.fentedex.common.mvpbase.BaseView;
import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.microblog.adapter.MicroBlogListAdapter;
import com.fentedex.news.widget.loadstate.callback.LoadCallback;

import io.reactivex.Observable;

import java.util.List;

public interface MicroBlogListContract {

    abstract class Presenter extends BasePresenter<Model, MicroBlogListView> {

        public abstract int getItemCount();

        public abstract int getItemViewType(int i);

        public abstract BaseData getItem(int i);

        public abstract void setAdapter(MicroBlogListAdapter adapter);
    }

    interface Model extends BaseModel {

        Observable<BaseResponse<List<ListArticle>>> getRecommendMicroBlogs(String channelId);

        Observable<BaseResponse<List<ListArticle>>> getAuthorMicroBlogs(String authorName, String lastId, int count);
    }

    interface MicroBlogListView extends BaseView {

        void showSuccess();

        /**
         * Receives the class of the load-state page to show, such as a no-data, error or
         * no-connectivity page.
         */
        void showCallback(Class<? extends LoadCallback> loadCallback);

        void finishLoadMoreWithNoMoreData();

        void finishLoadMore();

        void showToast(String text);
    }
}
