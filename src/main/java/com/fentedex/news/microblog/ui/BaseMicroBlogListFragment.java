/*
 * Shared base for microblog list screens: it wires a SmartRefreshLayout with header, footer and a
 * load-state overlay around a RecyclerView, and implements the list view contract that
 * MicroBlogListPresenter drives. Subclasses supply paging through onRefresh and onLoadMore and
 * finish their setup in childInitView, which runs after the shared views are ready. Changes made
 * elsewhere in the app reach the list two ways: local broadcasts for feedback removal, likes,
 * comment counts and shares, and an RxBus stream of follow changes. Both edit the articles in the
 * presenter's items list in place and notify the presenter's adapter with a payload naming the
 * changed part.
 */
package com.fentedex.news.microblog.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.common.mvpbase.BaseFragment;
import com.fentedex.news.App;
import com.fentedex.news.base2.FollowLabelHolder;
import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.football.widget.NewsHeader;
import com.fentedex.news.microblog.adapter.MicroBlogListAdapter;
import com.fentedex.news.microblog.contract.MicroBlogListContract;
import com.fentedex.news.microblog.model.MicroBlogListModel;
import com.fentedex.news.microblog.presenter.DiffDispatcher;
import com.fentedex.news.microblog.presenter.MicroBlogListPresenter;
import com.fentedex.news.microblog.presenter.RemoveItemOnSubscribe;
import com.fentedex.news.util2.DimenUtils;
import com.fentedex.news.util2.IoMainTransformer;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.util2.SubscribeOnTransformer;
import com.fentedex.news.widget.LoadMoreFooterView;
import com.fentedex.news.widget.loadstate.callback.LoadCallback;
import com.fentedex.news.widget.loadstate.core.LoadService;
import com.fentedex.news.widget.loadstate.core.LoadServiceBuilder;
import com.fentedex.news.widget.loadstate.callback.LoadingCallback;
import com.fentedex.news.widget.loadstate.callback.ErrorCallback;
import com.fentedex.news.vskit.state.NoConnectivityCallback;
import com.fentedex.news.vskit.state.NoDataCallback;
import com.fentedex.common.widget.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.transsnet.news.more.common.R;

abstract class BaseMicroBlogListFragment extends BaseFragment<MicroBlogListPresenter, MicroBlogListModel> implements
        MicroBlogListContract.MicroBlogListView, OnRefreshLoadMoreListener {

    @Override
    protected void initView(View view) {
        // The layout must hold views with the ids smartRefreshLayout and ry; onCreateView inflates
        // fragment_micro_blog_list for that.
        refreshLayout = view.findViewById(R.id.smartRefreshLayout);
        recyclerView = view.findViewById(R.id.ry);

        // Without a context no header or footer is set, which leaves footer null;
        // finishLoadMoreWithNoMoreData checks for that.
        if (getContext() != null) {
            final NewsHeader header = new NewsHeader(getContext());
            footer = new LoadMoreFooterView(getContext());
            header.setLoadingText(getString(R.string.loading_more));
            footer.setNoMoreDataText(getString(R.string.no_more_info));
            refreshLayout.setRefreshHeader(header);
            refreshLayout.setRefreshFooter(footer);
        }

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setNestedScrollingEnabled(true);
        // Ends any refresh the layout might be showing so the screen starts idle before the
        // listener is attached.
        refreshLayout.finishRefresh();
        refreshLayout.setEnableAutoLoadMore(true);
        // This fragment receives both pull-to-refresh and load-more callbacks, which it leaves
        // abstract for subclasses.
        refreshLayout.setOnRefreshLoadMoreListener(this);

        // The adapter is kept in a field so the broadcast receiver can tell whether the view has
        // been built yet.
        adapter = new MicroBlogListAdapter(this, getActivity(), mPresenter);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ListDividerDecoration(getContext()));

        // The load-state overlay is registered before childInitView, so subclass setup can already
        // switch states through showCallback.
        initLoadSir();

        childInitView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered for the fragment's whole life, from onCreate to onDestroy,
        // not just while the view exists; it returns early until initView has set the adapter.
        mReceiver = new MicroBlogActionReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_more_feed_back");
        filter.addAction("action_like_status");
        filter.addAction("action_comment_numbers");
        filter.addAction("ACTION_ARTICLE_STATUS_SHARE");

        if(getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);
        }

        // Follow changes from RxBus update publisher.isFollow on every article by that author, not
        // just the first, so several posts by one author stay consistent.
        io.reactivex.disposables.Disposable followDisposable = RxBus.SingletonHolder.getInstance().toObservable(FollowLabelHolder.class)
                .compose(SubscribeOnTransformer.instance).subscribe(event -> { FollowLabelHolder followLabelHolder = (FollowLabelHolder) event;
                    if(followLabelHolder != null) {
                        FollowLabelData followLabelData = followLabelHolder.followLabel;
                        // Events with no label or an empty id are dropped, since no authorId could
                        // match them.
                        if(followLabelData == null || TextUtils.isEmpty(followLabelData.id)) {
                            return;
                        }

                        MicroBlogListPresenter presenter = (MicroBlogListPresenter) mPresenter;
                        String authorId = followLabelData.id;
                        boolean isFollowed = followLabelData.isFollowed;
                        for(int i = 0; i < presenter.items.size(); i++) {
                            BaseData baseData = presenter.items.get(i);
                            if(!(baseData instanceof ListArticle)) {
                                continue;
                            }

                            ListArticle article = (ListArticle) baseData;
                            if(article.publisher != null && TextUtils.equals(article.publisher.authorId, authorId)) {
                                article.publisher.isFollow = isFollowed;
                                // The "follow" payload is passed through to onBindViewHolder along
                                // with the changed position.
                                presenter.adapter.notifyItemChanged(i, "follow");
                            }
                        }
                    }
                });

        // Held in compositeDisposable so that onDestroy ends this subscription together with
        // unregistering the receiver.
        compositeDisposable.add(followDisposable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        }

        RxBus.disposeComposite(compositeDisposable);
    }

    /**
     * Builds the load-state service with loading, empty, error and offline screens, starting on
     * loading, and wraps refreshLayout in it. Tapping a state screen shows loading again and
     * reloads through loadData.
     */
    private void initLoadSir() {
        LoadServiceBuilder.Builder builder = new LoadServiceBuilder.Builder()
                .addCallback(new LoadingCallback())
                .addCallback(new NoDataCallback(getEmptyStr()))
                .addCallback(new ErrorCallback())
                .addCallback(new NoConnectivityCallback());

        builder.defaultCallback = LoadingCallback.class;
        loadService = builder.build().register(refreshLayout,
                v -> {
                    // loadService is assigned from the return value of register, so the retry
                    // lambda checks for null before using it.
                    if (null != loadService) {
                        loadService.showCallback(LoadingCallback.class);
                        loadData();
                    }
                });
    }
    @Override
    public void showSuccess() {
        // Calls made before initView has built the load service are ignored, here and in
        // showCallback.
        if (null != loadService) {
            loadService.showSuccess();
        }
    }

    @Override
    public void showToast(String text) {
        ToastUtils.showToast(text);
    }

    @Override
    public void showCallback(Class<? extends LoadCallback> loadCallback) {
        if (null != loadService) {
            loadService.showCallback(loadCallback);
        }
    }

    @Override
    public void finishLoadMore() {
        refreshLayout.finishLoadMore(true);
    }

    /**
     * Ends paging and sets the footer's no-more text by list size: the text appears only when the
     * presenter holds more than getShowNoMoreInfoCount items. With the default of 0, any non-empty
     * list shows it; a subclass returning 5 shows blank text for 3 items and the message for 6.
     */
    @Override
    public void finishLoadMoreWithNoMoreData() {
        refreshLayout.finishLoadMoreWithNoMoreData();
        if (footer != null) {
            if (mPresenter.getItemCount() > getShowNoMoreInfoCount()) {
                footer.setNoMoreDataText(App.instance.getString(R.string.no_more_info));
            } else {
                footer.setNoMoreDataText("");
            }

            footer.setNoMoreData(true);
        }
    }

    /**
     * String resource used as the message of the empty-state screen; subclasses override it for
     * their own wording.
     */
    protected int getEmptyStr() {
        return R.string.no_related_content;
    }

    /**
     * Item-count threshold for the no-more-data text; see finishLoadMoreWithNoMoreData.
     */
    protected int getShowNoMoreInfoCount() {
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_micro_blog_list, container, false);
    }

    @Override
    public abstract void onLoadMore(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout);

    @Override
    public abstract void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout);

    /**
     * Hook for subclass setup, called last in initView once the refresh layout, footer, adapter
     * and load service exist.
     */
    abstract void childInitView();

    protected LoadMoreFooterView footer;
    protected SmartRefreshLayout refreshLayout;
    private LoadService loadService;
    protected RecyclerView recyclerView;
    private MicroBlogListAdapter adapter;
    private MicroBlogActionReceiver mReceiver;
    private io.reactivex.disposables.CompositeDisposable compositeDisposable = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Applies local broadcasts from other screens to the loaded list; every case mutates
     * presenter.items in place and refreshes the matching rows.
     */
    private final class MicroBlogActionReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Before initView there is no adapter and so no rows to update, so broadcasts are
            // dropped.
            if(action == null || adapter == null) {
                return;
            }

            switch (action) {
                case "action_more_feed_back":
                    String contentId = intent.getStringExtra("contentId");
                    if(TextUtils.isEmpty(contentId)) {
                        return;
                    }
                    MicroBlogListPresenter presenter = (MicroBlogListPresenter) mPresenter;
                    // Removal of the item with this contentId runs as an Observable built from
                    // RemoveItemOnSubscribe and composed with IoMainTransformer, with
                    // DiffDispatcher handling the result for the presenter.
                    io.reactivex.Observable.create(new RemoveItemOnSubscribe(presenter, contentId))
                            .compose(IoMainTransformer.INSTANCE)
                            .subscribe(new DiffDispatcher(presenter));
                    break;
                case "action_like_status":
                    String articleId = intent.getStringExtra("key_article_id");
                    if(TextUtils.isEmpty(articleId)) {
                        return;
                    }

                    // A missing extra counts as unlike.
                    boolean isLike = intent.getBooleanExtra("key_like_status", false);
                    presenter = (MicroBlogListPresenter) mPresenter;
                    for(int i = 0; i < presenter.items.size(); i++) {
                        BaseData baseData = presenter.items.get(i);
                        if(!(baseData instanceof ListArticle)) {
                            continue;
                        }

                        ListArticle article = (ListArticle) baseData;
                        // Only the first matching article changes, and each broadcast moves
                        // likeNum by exactly one: true adds 1 and false subtracts 1, so a likeNum
                        // of 7 becomes 8 or 6. The like flag is stored as the string "1" or "0".
                        if(TextUtils.equals(articleId, article.id)) {
                            if(isLike) {
                                article.likeNum ++;
                            } else {
                                article.likeNum --;
                            }

                            article.like = isLike ? "1" : "0";
                            presenter.adapter.notifyItemChanged(i, "like");
                            break;
                        }
                    }
                    break;
                case "action_comment_numbers":
                    articleId = intent.getStringExtra("key_article_id");
                    if(TextUtils.isEmpty(articleId)) {
                        return;
                    }

                    // The count is written as an absolute value, defaulting to 0 if the extra is
                    // missing, and every matching article gets it because the loop does not stop
                    // at the first match.
                    int cNumbers = intent.getIntExtra("key_comment_numbers", 0);
                    presenter = (MicroBlogListPresenter) mPresenter;
                    for(int i = 0; i < presenter.items.size(); i++) {
                        BaseData baseData = presenter.items.get(i);
                        if(!(baseData instanceof ListArticle)) {
                            continue;
                        }

                        ListArticle article = (ListArticle) baseData;
                        if(TextUtils.equals(articleId, article.id)) {
                            article.commentNum = cNumbers;
                            presenter.adapter.notifyItemChanged(i, "comment");
                        }
                    }
                    break;
                case "ACTION_ARTICLE_STATUS_SHARE":
                    articleId = intent.getStringExtra("key_article_id");
                    if(TextUtils.isEmpty(articleId)) {
                        return;
                    }

                    presenter = (MicroBlogListPresenter) mPresenter;
                    for(int i = 0; i < presenter.items.size(); i++) {
                        BaseData baseData = presenter.items.get(i);
                        if(!(baseData instanceof ListArticle)) {
                            continue;
                        }

                        ListArticle article = (ListArticle) baseData;
                        // isShare limits the count to one increase per article: a shareNum of 4
                        // becomes 5 on the first share broadcast, and later broadcasts for the
                        // same id leave it at 5.
                        if(TextUtils.equals(articleId, article.id) && !article.isShare) {
                            article.shareNum++;
                            article.isShare = true;
                            presenter.adapter.notifyItemChanged(i, "share");
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws a pale grey line one dp high under each item.
     */
    private final class ListDividerDecoration extends RecyclerView.ItemDecoration {

        private int  dividerHeight;
        private Paint dividerPaint;

        ListDividerDecoration(Context context) {
            // One dp converted to pixels, used both for the reserved gap and for the drawn line.
            dividerHeight = DimenUtils.dp2px(context, 1);

            dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dividerPaint.setColor(context.getResources().getColor(R.color.pale_grey));
        }

        @Override
        public final void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDraw(c, parent, state);
            // Only attached children are walked, so lines are drawn just for rows on screen; each
            // rect fills the gap below a child from the left padding to the right padding edge.
            for (int i = 0; i < parent.getChildCount(); i++) {
                int top = parent.getChildAt(i).getBottom();
                int bottom = top + dividerHeight;
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom,
                        dividerPaint);
            }
        }

        @Override
        public final void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                         @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Reserves dividerHeight pixels below every item so the line drawn in onDraw has its
            // own space rather than overlapping the next row.
            outRect.bottom = dividerHeight;
        }
    }
}
