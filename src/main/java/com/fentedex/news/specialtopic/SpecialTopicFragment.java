/*
 * Shows a special topic's feed and comments in a RecyclerView, with items held and fetched by a
 * SpecialTopicPresenter that is given this fragment as its view. onCreate builds the presenter
 * from the arguments and subscribes to bus events and local broadcasts; these patch items, like
 * states, comment counts, votes and shares, and onDestroy hands both back for cleanup. initView
 * wires a refresh layout that only loads more, the adapter, and a load-state wrapper whose retry
 * also asks the host activity to reload its cover. Several methods reach into a host
 * SpecialTopicActivity to collapse its app bar or reveal its comment button.
 */
package com.fentedex.news.specialtopic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fentedex.common.mvpbase.LazyBaseFragment;
import com.fentedex.common.widget.ToastUtils;
import com.fentedex.news.adapter.FeedAdapter;
import com.fentedex.news.adapter.FollowListContract;
import com.fentedex.news.base2.CommentHolder;
import com.fentedex.news.base2.TextHolder;
import com.fentedex.news.base2.VoteHolder;
import com.fentedex.news.base2.FollowLabelHolder;
import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.Comment;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.specialtopic.contract.SpecialTopicContract;
import com.fentedex.news.specialtopic.feed.SpecialTopicPresenter;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.util2.SubscribeOnTransformer;
import com.fentedex.news.widget.LoadMoreFooterView;
import com.fentedex.news.widget.SectionDividerDecoration;
import com.fentedex.news.widget.loadstate.callback.LoadCallback;
import com.fentedex.news.widget.loadstate.core.LoadService;
import com.fentedex.news.widget.loadstate.core.LoadServiceBuilder;
import com.fentedex.news.widget.loadstate.callback.EmptyCallback;
import com.fentedex.news.widget.loadstate.callback.ErrorCallback;
import com.fentedex.news.widget.loadstate.callback.LoadingCallback;
import com.fentedex.news.widget.loadstate.callback.NetworkErrorCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.transsnet.news.more.common.R;

import io.reactivex.disposables.CompositeDisposable;

/**
 * 专题列表
 */
public class SpecialTopicFragment extends LazyBaseFragment implements SpecialTopicContract.SpecialTopicView, OnLoadMoreListener {

    /**
     * These argument keys are shared by newInstance and onCreate; a mismatch would leave the
     * matching fields null.
     */
    private static final String SPECIAL_TOPIC_ID = "SPECIAL_TOPIC_ID";
    private static final String LIST_ARTICLE = "LIST_ARTICLE";
    private static final String ARTICLE_ID = "ARTICLE_ID";
    
    /**
     * The views and loadService exist only after initView, and the view callbacks below that touch
     * refreshLayout need initView to have run.
     */
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LoadService loadService;
    private String specialTopicId;
    private ListArticle article;
    private String articleId;

    /**
     * Collects every bus subscription so onDestroy can pass them on together.
     */
    private CompositeDisposable compositeDisposable;

    private ActionReceiver mReceiver;
    /**
     * Created in onCreate, before initView, because the adapter is built with it.
     */
    private FollowListContract.ArticlePresenter mPresenter;

    @Override
    protected void initView(View rootView) {
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // The footer shows this text once the presenter reports that there is no more data.
        LoadMoreFooterView footerView = new LoadMoreFooterView(this.getContext());
        footerView.setNoMoreDataText(getString(R.string.no_more_comments_line));
        refreshLayout.setRefreshFooter(footerView);
        // Pull-to-refresh is off; load more starts disabled and is switched on by the presenter
        // through setEnableLoadMore.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setNestedScrollingEnabled(true);
        refreshLayout.finishLoadMore();
        refreshLayout.setEnableAutoLoadMore(true);

        refreshLayout.setOnLoadMoreListener(this);
        recyclerView.addItemDecoration(new SectionDividerDecoration(getContext()));
        FeedAdapter adapter = new FeedAdapter(this, getActivity(), mPresenter);
        recyclerView.setAdapter(adapter);
        initLoadSir();
    }

    private void initLoadSir() {
        // Registers loading, empty (with a no-related-content message), error and network-error
        // states, starting in loading.
        LoadServiceBuilder.Builder builder = new LoadServiceBuilder.Builder()
                .addCallback(new LoadingCallback())
                .addCallback(new EmptyCallback(R.string.no_related_content))
                .addCallback(new ErrorCallback())
                .addCallback(new NetworkErrorCallback());
        builder.defaultCallback = LoadingCallback.class;
        // Wraps refreshLayout so the state screens replace it; the lambda is the retry action for
        // those screens.
        loadService = builder.build().register(refreshLayout, view -> {
            // This guard is needed because the lambda reads the field, which is assigned only once
            // register returns.
            if (loadService != null) {
                loadService.showCallback(LoadingCallback.class);
                // Shows loading, re-requests the header data only if it is still missing, and then
                // reloads the list.
                if (getActivity() instanceof SpecialTopicActivity) {
                    ((SpecialTopicActivity) getActivity()).ensureCoverLoaded();
                }
                loadData();
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_special_topic_list, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields stay null, and the presenter is still built with them.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.specialTopicId = bundle.getString(SPECIAL_TOPIC_ID);
            this.article = bundle.getParcelable(LIST_ARTICLE);
            this.articleId = bundle.getString(ARTICLE_ID);
        }
        mPresenter = new SpecialTopicPresenter(specialTopicId, article, articleId, this);
        // Subscriptions and the receiver are set up here rather than in initView and are released
        // in onDestroy, so they span the whole fragment lifetime.
        registerRxBus();
        registerReceiver();
    }

    /**
     * Packs the topic id and the optional article or article id into arguments, so they survive
     * fragment recreation.
     */
    public static Fragment newInstance(String specialTopicId, @Nullable ListArticle article, @Nullable String articleId) {
        Fragment fragment = new SpecialTopicFragment();
        Bundle args = new Bundle();
        args.putString(SPECIAL_TOPIC_ID, specialTopicId);
        args.putParcelable(LIST_ARTICLE, article);
        args.putString(ARTICLE_ID, articleId);
        fragment.setArguments(args);
        return fragment;
    }

    private void registerRxBus() {
        // Reuses an existing container, so repeated calls add to it instead of replacing it.
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(RxBus.SingletonHolder.getInstance().toObservable(TextHolder.class)
                .compose(SubscribeOnTransformer.instance).subscribe(event -> { TextHolder textHolder = (TextHolder) event;
                    // The event text is a topic id. When it matches this presenter's topic, cached
                    // comments are dropped and reloaded with loadComments(true). The comment count
                    // update by topic id runs whether or not it matched.
                    if (mPresenter instanceof SpecialTopicPresenter) {
                        SpecialTopicPresenter specialTopicPresenter = (SpecialTopicPresenter) mPresenter;
                        String topicId = textHolder.text;
                        if (TextUtils.equals(specialTopicPresenter.topicId, topicId)) {
                            specialTopicPresenter.comments.clear();
                            specialTopicPresenter.loadComments(true);
                        }
                        mPresenter.updateCommentNumTopicId(textHolder.text);
                    }
                }));

        //notifyAuthorFollow
        compositeDisposable.add(RxBus.SingletonHolder.getInstance().toObservable(FollowLabelHolder.class)
                .compose(SubscribeOnTransformer.instance).subscribe(event -> { FollowLabelHolder followLabelHolder = (FollowLabelHolder) event;
                    // Forwards the followed label's id and its new follow state to the presenter.
                    mPresenter.notifyAuthorFollow(followLabelHolder.followLabel.getId(), followLabelHolder.followLabel.isFollowed());
                }));

        //updateComment
        compositeDisposable.add(RxBus.SingletonHolder.getInstance().toObservable(CommentHolder.class)
                .compose(SubscribeOnTransformer.instance).subscribe(event -> { CommentHolder commentHolder = (CommentHolder) event;
                    if (mPresenter instanceof SpecialTopicPresenter) {
                        SpecialTopicPresenter specialTopicPresenter = (SpecialTopicPresenter) mPresenter;
                        // Null events, or events without a comment, are ignored.
                        if (commentHolder == null || commentHolder.comment == null) {
                            return;
                        }
                        // Finds the first item of type -19 that is a Comment with the same id,
                        // copies only its like flag and like count, and refreshes that one row.
                        // Other fields and any later duplicates are left untouched.
                        for (int i = 0; i < specialTopicPresenter.items.size(); i++) {
                            BaseData baseData = specialTopicPresenter.items.get(i);
                            if (-19 == baseData.getType() && baseData instanceof Comment) {
                                Comment comment = (Comment) baseData;
                                if (TextUtils.equals(comment.getId(), commentHolder.comment.getId())) {
                                    comment.like = commentHolder.comment.like;
                                    comment.likeCount = commentHolder.comment.likeCount;
                                    specialTopicPresenter.adapter.notifyItemChanged(i);
                                    break;
                                }
                            }
                        }
                    }
                })
        );
        //updateVote
        compositeDisposable.add(RxBus.SingletonHolder.getInstance().toObservable(VoteHolder.class)
                .compose(SubscribeOnTransformer.instance).subscribe(event -> { VoteHolder voteHolder = (VoteHolder) event;
                    // Vote changes go straight to the presenter.
                    mPresenter.updateVote(voteHolder.vote);
                }));
    }

    private void registerReceiver() {
        // The receiver is created once and reused; the filters cover feedback removal, like
        // status, comment counts and shares.
        if (mReceiver == null) {
            mReceiver = new ActionReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_more_feed_back");
        intentFilter.addAction("action_like_status");
        intentFilter.addAction("action_comment_numbers");
        intentFilter.addAction("ACTION_ARTICLE_STATUS_SHARE");
        // Registration is skipped when no activity is attached, and the unregister in onDestroy
        // applies the same check.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Bus subscriptions are handed to RxBus.disposeComposite, then the receiver is
        // unregistered if an activity is still attached.
        RxBus.disposeComposite(compositeDisposable);
        if (getActivity() != null && mReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        }
    }

    @Override
    protected void loadData() {
        // A full reload goes through the presenter's refresh; the retry action on the state
        // screens also lands here.
        mPresenter.refresh();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // Called when the refresh layout fires load more; null is passed as the argument.
        mPresenter.loadMore(null);
    }

    @Override
    public void showCallback(Class<? extends LoadCallback> loadCallback) {
        // Ignored before initView has created loadService.
        if (loadService != null) {
            loadService.showCallback(loadCallback);
        }
    }

    @Override
    public void setEnableLoadMore(boolean enableLoadMore) {
        // Relies on refreshLayout, so it must not be called before initView.
        refreshLayout.setEnableLoadMore(enableLoadMore);
    }

    @Override
    public void finishLoadMore() {
        refreshLayout.finishLoadMore();
    }

    @Override
    public void finishLoadMoreWithNoMoreData() {
        refreshLayout.finishLoadMoreWithNoMoreData();
    }

    @Override
    public void scrollToFirstComment() {
        // Scans items from the top for the first one of type -19 or -20; if there is none, nothing
        // moves.
        for (int i = 0; i < mPresenter.getItemCount(); i++) {
            BaseData baseData = mPresenter.getData(i);
            if ((-19 == baseData.getType()) || -20 == baseData.getType()) {
                //收起appbar
                setAppBarExpanded(false, true);
                recyclerView.scrollToPosition(i);
                // scrollToPosition only makes the row visible, while scrollToPositionWithOffset
                // with 0 pins it to the top. The cast assumes a LinearLayoutManager or a subclass
                // of it.
                LinearLayoutManager layoutManager =
                        (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    layoutManager.scrollToPositionWithOffset(i, 0);
                }
                break;
            }
        }
    }

    @Override
    public void showFloatCommentBtn(String id) {
        // An empty id leaves the button as it is.
        if (TextUtils.isEmpty(id)) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity instanceof SpecialTopicActivity) {
            SpecialTopicActivity specialTopicActivity = (SpecialTopicActivity) activity;
            // Only the first non-empty id that arrives while the button is hidden binds the
            // listener; later calls made while it is visible keep the original id.
            if (!TextUtils.isEmpty(id) && specialTopicActivity.floatCommentButton.getVisibility() != View.VISIBLE) {
                specialTopicActivity.floatCommentButton.setVisibility(View.VISIBLE);
                specialTopicActivity.floatCommentButton.setOnClickListener(new CommentClickListener(specialTopicActivity, id));
            }
        }
    }

    /**
     * Does nothing when the fragment is hosted by any other activity.
     */
    public void setAppBarExpanded(boolean expand, boolean animator) {
        FragmentActivity activity = getActivity();
        if (activity instanceof SpecialTopicActivity) {
            SpecialTopicActivity specialTopicActivity = (SpecialTopicActivity) activity;
            specialTopicActivity.setAppBarExpanded(expand, animator);
        }
    }

    @Override
    public void showToast(String text) {
        // Uses the long toast duration.
        ToastUtils.makeText(getContext(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * Handles the four local broadcast actions registered above and delegates each to the
     * presenter; a null or unknown action is ignored.
     */
    private final class ActionReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            switch (action) {
                case "action_more_feed_back":
                    String contentId = intent.getStringExtra("contentId");
                    // Items are removed by content id only when one is given.
                    if (!TextUtils.isEmpty(contentId)) {
                        mPresenter.deleteItem(contentId);
                    }
                    break;
                case "action_like_status":
                    String articleId = intent.getStringExtra("key_article_id");
                    String topicID = intent.getStringExtra("key_topicid_id");
                    // A topic id takes precedence over an article id, and the like flag defaults
                    // to false when it is absent.
                    if (!TextUtils.isEmpty(topicID)) {
                        boolean liked = intent.getBooleanExtra("key_like_status", false);
                        mPresenter.articleUpdateLikeTopicId(topicID, liked);
                    } else if (!TextUtils.isEmpty(articleId)) {
                        boolean like = intent.getBooleanExtra("key_like_status", false);
                        mPresenter.articleUpdateLike(articleId, like);
                    }
                    break;
                case "action_comment_numbers":
                    // Overwrites the fragment's articleId field with the broadcast's value, which
                    // may be null; a count missing from the intent is treated as 0.
                    SpecialTopicFragment.this.articleId = intent.getStringExtra("key_article_id");
                    if (!TextUtils.isEmpty(SpecialTopicFragment.this.articleId)) {
                        int num = intent.getIntExtra("key_comment_numbers", 0);
                        mPresenter.updateCommentNum(SpecialTopicFragment.this.articleId, num);
                    }
                    break;
                case "ACTION_ARTICLE_STATUS_SHARE":
                    // Also overwrites articleId before asking the presenter to record a share.
                    SpecialTopicFragment.this.articleId = intent.getStringExtra("key_article_id");
                    if (!TextUtils.isEmpty(SpecialTopicFragment.this.articleId)) {
                        mPresenter.articleUpdateShare(SpecialTopicFragment.this.articleId);
                    }
                    break;
            }
        }
    }
}
