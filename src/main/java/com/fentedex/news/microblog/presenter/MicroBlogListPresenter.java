/*
 * Holds the micro-blog list and loads pages into it for a MicroBlogListAdapter. Both load methods
 * subscribe to a model request and keep only posts of type 15 or 16. Kept posts are appended to
 * items and the adapter is told of the inserted range; otherwise the view gets a no-data, error or
 * no-connectivity page or a toast, depending on whether items already has content. Author loading
 * pages by remembering the id of the last post received. DiffDispatcher and RemoveItemOnSubscribe
 * snapshot, edit and diff the same two lists, and the adapter reads them through getItemCount,
 * getItemViewType and getItem.
 */
package com.fentedex.news.microblog.presenter;

import com.fentedex.news.App;
import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.microblog.adapter.MicroBlogListAdapter;
import com.fentedex.news.microblog.contract.MicroBlogListContract;
import com.fentedex.news.widget.loadstate.callback.ErrorCallback;
import com.fentedex.news.vskit.state.NoConnectivityCallback;
import com.fentedex.news.vskit.state.NoDataCallback;
import com.transsnet.news.more.common.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MicroBlogListPresenter extends MicroBlogListContract.Presenter {

    /**
     * Backing list read by the adapter. This class only appends to it, so the existing positions
     * stay valid for notifyItemRangeInserted.
     */
    public List<BaseData> items = new ArrayList<>();
    /**
     * Package-private snapshot used as the old list by DiffDispatcher; this class never writes to
     * it.
     */
    List<BaseData> previousItems = new ArrayList<>();

    /**
     * Id of the last kept post from the latest non-empty author page. It is null until the first
     * such page, so the first request sends null, and this class never resets it.
     */
    private String lastId = null;

    /**
     * Set through setAdapter. While it is null, new posts are still stored but no insert is
     * announced.
     */
    public MicroBlogListAdapter adapter;

    @Override
    public final void setAdapter(MicroBlogListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * count is the page size requested from the server; fewer posts can be appended after type
     * filtering.
     */
    public final void loadAuthorBlogs(String authorId, int count) {

        model.getAuthorMicroBlogs(authorId, lastId, count).subscribe(new Observer<BaseResponse<List<ListArticle>>>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(BaseResponse<List<ListArticle>> listBaseResponse) {
                List<ListArticle> data = listBaseResponse.data;
                // A missing data list is handled as an empty page.
                if (data == null) {
                    data = new ArrayList<>();
                }
                Iterator<ListArticle> iterator = data.iterator();

                // drop items of any other type
                while (iterator.hasNext()){
                    ListArticle listArticle = iterator.next();
                    // For example, a page with types 15, 3 and 16 keeps two posts; the type 3 post
                    // is removed from the response list itself.
                    if (listArticle.getType() != 15 && listArticle.getType() != 16) {
                        iterator.remove();
                    }
                }

                // lastId is taken after filtering, so a page whose posts were all filtered out
                // leaves it unchanged, and the next call asks for the same page.
                if (!data.isEmpty()) {
                    lastId = data.get(data.size() - 1).id;
                }

                MicroBlogListContract.MicroBlogListView view = getView();
                // An empty page with nothing loaded so far shows the no-data page, then still
                // reaches the check below, which also ends load-more with no more data.
                if (data.isEmpty() && items.isEmpty() && view != null) {
                    view.showCallback(NoDataCallback.class);
                }

                // This return happens only when a view is attached; without one, an empty page
                // falls through and appends nothing.
                if (data.isEmpty() && view != null) {
                    view.finishLoadMoreWithNoMoreData();
                    return;
                }

                // For example, with 20 items held and 8 posts kept, position is 20 and the adapter
                // is told of 8 items inserted at positions 20 to 27.
                int position = items.size();
                items.addAll(data);

                // Without a view, items still grow but neither the adapter nor the view is
                // notified.
                if (view != null) {
                    view.showSuccess();
                    if (adapter != null) {
                        adapter.notifyItemRangeInserted(position, data.size());
                    }
                    view.finishLoadMore();
                }
            }

            @Override
            public void onError(Throwable e) {
                MicroBlogListContract.MicroBlogListView view = getView();
                if (view == null) {
                    return;
                }
                // The error replaces the whole screen only when there is no list to keep showing;
                // otherwise the list stays and a toast is shown. A ConnectException counts as no
                // connectivity, and any other error gets the time-out message.
                if (items.isEmpty()) {
                    if (e instanceof ConnectException) {
                        view.showCallback(NoConnectivityCallback.class);
                    } else {
                        view.showCallback(ErrorCallback.class);
                    }
                } else {
                    if (e instanceof ConnectException) {
                        view.showToast(App.instance.getString(R.string.no_connect));
                    } else {
                        view.showToast(App.instance.getString(R.string.time_out));
                    }
                    // Only the toast path ends load-more here; the full-page path does not call
                    // finishLoadMore.
                    view.finishLoadMore();
                }
            }

            @Override
            public void onComplete() {
            }

        });
    }

    /**
     * Handles the response exactly as loadAuthorBlogs does, except that lastId is neither sent nor
     * updated, so repeated calls append whatever the server returns each time.
     */
    public final void loadRecommendList(String channelId) {

        model.getRecommendMicroBlogs(channelId)
                .subscribe(new Observer<BaseResponse<List<ListArticle>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(BaseResponse<List<ListArticle>> listBaseResponse) {
                        List<ListArticle> data = listBaseResponse.data;
                        if (data == null) {
                            data = new ArrayList<>();
                        }
                        Iterator<ListArticle> iterator = data.iterator();

                            // drop items of any other type
                            while (iterator.hasNext()){
                                ListArticle listArticle = iterator.next();
                                if (listArticle.getType() != 15 && listArticle.getType() != 16) {
                                    iterator.remove();
                                }
                        }

                        MicroBlogListContract.MicroBlogListView view = getView();
                        if (data.isEmpty() && items.isEmpty() && view != null) {
                            view.showCallback(NoDataCallback.class);
                        }

                        if (data.isEmpty() && view != null) {
                            view.finishLoadMoreWithNoMoreData();
                            return;
                        }

                        int position = items.size();
                        items.addAll(data);

                        if (view != null) {
                            view.showSuccess();
                            if (adapter != null) {
                                adapter.notifyItemRangeInserted(position, data.size());
                            }
                            view.finishLoadMore();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        MicroBlogListContract.MicroBlogListView view = getView();
                        if (view == null) {
                            return;
                        }
                        if (items.isEmpty()) {
                            if (e instanceof ConnectException) {
                                view.showCallback(NoConnectivityCallback.class);
                            } else {
                                view.showCallback(ErrorCallback.class);
                            }
                        } else {
                            if (e instanceof ConnectException) {
                                view.showToast(App.instance.getString(R.string.no_connect));
                            } else {
                                view.showToast(App.instance.getString(R.string.time_out));
                            }
                            view.finishLoadMore();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                });
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int i) {
        // i must be below getItemCount(), because getItem returns null beyond it and getType on
        // that null throws.
        return getItem(i).getType();
    }

    @Override
    public final BaseData getItem(int i) {
        // An index at or past the end gives null instead of throwing; a negative index still
        // throws from List.get.
        if (i < items.size()) {
            return items.get(i);
        }
        return null;
    }
}
