/*
 * Shows one podcast episode (publisher, cover, description, play controls, recommendations and
 * comments) and keeps the page in step with the shared audio player. A launch intent carries
 * either a whole AudioVO, which is shown at once, or an id, which the presenter loads; both paths
 * go through forwardIntent, which onReload and onNewIntent also use. showAudioDetail fills the
 * views and calls bindAudio, which attaches the player and loads or seeks to the episode, while
 * playerListener redraws the page when the player moves to another article. Views are looked up
 * through getCachedView, and like and favorite broadcasts, the comments fragment and an RxBus
 * status event tie the page to the rest of the app.
 */
package com.fentedex.news.listening.activity;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.math.MathUtils;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.common.mvpbase.BaseActivity;
import com.fentedex.common.util.DensityUtils;
import com.fentedex.news.App;
import com.fentedex.news.R;
import com.fentedex.news.adapter.PodcastAdapter;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.channel.FollowLabelHelper;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.country.LocaleUtils;
import com.fentedex.news.data.ArticleSource;
import com.fentedex.news.data.AudioVO;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.MatchPostInfoResponse;
import com.fentedex.news.data.PodcastData;
import com.fentedex.news.follow.FollowManager;
import com.fentedex.news.listening.ListeningPlayer;
import com.fentedex.news.listening.StatusEvent;
import com.fentedex.news.listening.contract.ListenDetailContract;
import com.fentedex.news.listening.model.ListenDetailModel;
import com.fentedex.news.listening.player.PlayerServiceManager;
import com.fentedex.news.listening.presenter.ListenDetailPresenter;
import com.fentedex.news.listening.util.AudioUtils;
import com.fentedex.news.listening.widget.PlayerControlView;
import com.fentedex.news.service.LoginResultListener;
import com.fentedex.news.util2.DrawableUtils;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.util2.ShareUtils;
import com.fentedex.news.util2.StatusBarUtils2;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.util2.TimeUtils2;
import com.fentedex.news.vskit.fragment.CommentsFragment;
import com.fentedex.news.widget.loadstate.callback.ErrorCallback;
import com.fentedex.news.vskit.state.NoConnectivityCallback;
import com.fentedex.news.vskit.state.NoDataCallback;
import com.fentedex.news.widget.CircleImageView;
import com.fentedex.news.widget.CommentBottomView;
import com.fentedex.news.widget.FollowButton;
import com.fentedex.news.widget.base.NewsDetailShareLikeRegionView;
import com.fentedex.news.widget.loadstate.callback.LoadCallback;
import com.fentedex.news.widget.loadstate.core.LoadService;
import com.fentedex.news.widget.loadstate.core.LoadServiceBuilder;
import com.fentedex.news.widget.loadstate.callback.LoadingCallback;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Acts as the view of the listen-detail presenter, as the click handler for the name, logo, share
 * and back views, and as the comments fragment's callback for match info.
 */
public final class PodcastDetailActivity extends BaseActivity<ListenDetailPresenter, ListenDetailModel>
        implements View.OnClickListener, ListenDetailContract.ListenDetailView, CommentsFragment.MatchInteractionListener {
    /**
     * Holds launchFromAudio; this static field is the one instance created in the shown code.
     */
    public static final Companion Companion = new Companion();

    /**
     * Extra key for a whole AudioVO; forwardIntent checks it first and, when it is present, skips
     * loading by id.
     */
    private static final String KEY_AUDIO_VO = "audio_vo";

    /**
     * Action and extras of the like-state broadcast; a missing isFromBottom reads as true and a
     * missing likeStatus as false.
     */
    private static final String EXTRA_IS_FROM_BOTTOM = "key_is_from_bottom";
    private static final String EXTRA_LIKE_STATUS = "key_like_status";
    private static final String ACTION_LIKE_STATUS = "action_like_status";

    /**
     * Backing list handed to recommendAdapter; showRecommendPodcasts replaces its contents in
     * place, so the adapter keeps working on the same list.
     */
    private final List<PodcastData> recommendList = new ArrayList<>();
    private PodcastAdapter recommendAdapter;

    /**
     * Wraps the loading view and switches between the loading, no-data, error and no-connectivity
     * layers; it starts on loading.
     */
    public LoadService<Object> loadService;
    /**
     * RxBus subscription for StatusEvent, disposed in onDestroy.
     */
    private Disposable subscription;
    /**
     * Audio whose like fields updateLikeState edits; set together with currentAudio in
     * showAudioDetail.
     */
    private AudioVO detailAudio;
    /**
     * Audio used by onClick for the author page and sharing; it stays null until the first
     * showAudioDetail, so those clicks do nothing before then.
     */
    private AudioVO currentAudio;
    /**
     * Set from the isComment extra on the id path only; onMatchInfoLoaded reads it to collapse the
     * header toward the comments.
     */
    private boolean showComments;
    /**
     * Created on the first showAudioDetail; later audios only swap its topic id.
     */
    private CommentsFragment commentsFragment;
    /**
     * Receives like and favorite broadcasts through LocalBroadcastManager; registered in onCreate
     * and unregistered in onDestroy.
     */
    private BroadcastReceiver actionReceiver;
    /**
     * Index passed to player.setPlayMode in bindAudio, only when it is above 0. Values of -1
     * and 0 leave the player index alone.
     */
    int sortType = -1;
    /**
     * Last playlist dialog opened from the player controls; bindAudio calls its bindPlayer after
     * loading a new article so an open list follows the player.
     */
    PlaylistListDialogFragment playlistDialog;

    // Follows the player so the page shows the audio that is currently playing.
    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPositionDiscontinuity(int playbackState) {
            // Only the values 0 and 2 act; the page is redrawn from the player's current article,
            // and nothing happens when the player or that article is null.
            if (playbackState == 0 ||
                    playbackState == 2) {
                StringBuilder builder = new StringBuilder();
                StringBuilder append = builder.append("PodcastDetailActivity \u5f53\u524d\u4f4d\u7f6e");
                ListeningPlayer player = PlayerServiceManager.getInstance().getPlayer();
                append.append(player != null ? player.getCurrentWindowIndex() : null).append("   ");
                ListeningPlayer player1 = PlayerServiceManager.getInstance().getPlayer();
                if (player1 != null) {
                    ListArticle currentArticle = player1.getCurrentArticle();
                    if (currentArticle != null) {
                        // showAudioDetail calls bindAudio, which returns early here because the
                        // player's current article already matches this audio.
                        showAudioDetail(currentArticle.audioVO);
                    }
                }
            }
        }
        public void a() {
        }
        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
        }
        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }
        public void b() {
        }
        public void c() {
        }
        public void d() {
        }
        public void e() {
        }
        @Override
        public void onSeekProcessed() {
        }
    };

    /**
     * Opens the page for an episode id from any context: FLAG_ACTIVITY_NEW_TASK lets a
     * non-activity context start it, and FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing
     * instance forward, which then gets the intent in onNewIntent. A null context or id does
     * nothing.
     */
    public static void launch(Context context, String id) {
        if (context == null || id == null) {
            return;
        }
        Intent intent = new Intent(context, PodcastDetailActivity.class);
        intent.putExtra("id", id);

        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    /**
     * Same as launch but without FLAG_ACTIVITY_NEW_TASK, so it stays in the caller's task and
     * needs an activity context.
     */
    public static void launchInPlace(Context context, String id) {
        if(context == null || id == null) {
            return;
        }
        Intent intent = new Intent(context, PodcastDetailActivity.class);
        intent.putExtra("id", id);

        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        context.startActivity(intent);
    }

    /**
     * Adds sortType, which forwardIntent stores and bindAudio passes to setPlayMode when it is
     * above 0; for example 2 sets play mode 2.
     */
    public static void launchSorted(Context context, String id, int sortType) {
        if(context == null || id == null) {
            return;
        }
        Intent intent = new Intent(context, PodcastDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("sortType",sortType);

        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        context.startActivity(intent);
    }

    /**
     * Adds isComment=true, so once match info arrives the header collapses and, with zero
     * comments, the comment input opens.
     */
    public static void launchComments(Context context, String id) {
        if(context == null || id == null) {
            return;
        }
        Intent intent = new Intent(context, PodcastDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("isComment", true);

        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        context.startActivity(intent);
    }

    public static void launchWithAudio(Context context, AudioVO audioVO) {
        Companion.launchFromAudio(context, audioVO);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocaleUtils.getInstance();
        // Applies the country's language before setContentView, so the layout is inflated after
        // the locale change.
        LocaleUtils.setActivityLocale(this, CountryManager.getLanguageCode());

        setContentView(com.transsnet.news.more.common.R.layout.activity_podcast_detail);
        StatusBarUtils2.applyStatusBarHolder(this, 30, getCachedView(R.id.statusbar_holder));

        recommendAdapter = new PodcastAdapter(recommendList, this);
        RecyclerView recommendRecyclerView = (RecyclerView) getCachedView(R.id.recommendRecyclerView);
        recommendRecyclerView.setAdapter(recommendAdapter);

        AppCompatImageView ivBack = (AppCompatImageView) getCachedView(R.id.iv_back);
        ivBack.setOnClickListener(this);

        FollowButton followButton = (FollowButton) getCachedView(R.id.followButton);
        followButton.setButtonTexts(getString(com.transsnet.news.more.common.R.string.btn_subscribed),
                getString(com.transsnet.news.more.common.R.string.btn_subscribe));

        LinearLayout titleBar = (LinearLayout) getCachedView(R.id.titleBar);
        titleBar.setOnClickListener(this);

        AppBarLayout appBarLayout = (AppBarLayout) getCachedView(R.id.appBarLayout);
        if(appBarLayout != null) {
            ViewGroup.LayoutParams lp = appBarLayout.getLayoutParams();
            if(lp instanceof CoordinatorLayout.LayoutParams) {
                ((CoordinatorLayout.LayoutParams) lp).getBehavior();
            }
        }
        ((AppBarLayout) getCachedView(R.id.appBarLayout)).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Fades the title bar in as the header scrolls, with portion being how far the app
                // bar has moved relative to the constraint layout's height. With height 400 and
                // offset -200, portion is 0.5 and alpha is 127; at offset -600 alpha would be 382
                // and is clamped to 255.
                ConstraintLayout constraintLayout = (ConstraintLayout) getCachedView(R.id.constraintLayout);
                float portion = (float)-verticalOffset / constraintLayout.getHeight();

                int alpha = (int)(255 * portion);
                alpha = MathUtils.clamp(alpha, 0, 255);

                LinearLayout titleBarL = (LinearLayout) getCachedView(R.id.titleBar);
                int argb = Color.argb(alpha, 75, 56, 51);
                titleBarL.setBackgroundColor(argb);

                Rect rect = new Rect();

                // Report each visible recommended podcast once.
                RecyclerView recyclerView = (RecyclerView) getCachedView(R.id.recommendRecyclerView);
                // Walks only the attached child views; a child counts when getLocalVisibleRect
                // reports any visible part of it.
                final int childCount = recyclerView.getChildCount();
                for(int i = 0; i < childCount; i++) {
                    View child = ((RecyclerView) getCachedView(R.id.recommendRecyclerView)).getChildAt(i);
                    if(child != null && child.getLocalVisibleRect(rect)) {
                        Object tag = child.getTag();
                        if(tag instanceof PodcastData) {
                            Object tagReportStatus = child.getTag(
                                    com.transsnet.news.more.common.R.id.list_recommend_report_status);
                            // A child with no report tag has not been reported yet.
                            if(tagReportStatus == null) {
                                tagReportStatus = false;
                            }
                            boolean reported = tagReportStatus instanceof Boolean && (boolean)tagReportStatus;
                            if(!reported) {
                                AnalyticsReporter.reportEvent(new ReportEvent.ReportEventBuilder()
                                        .setItemId(((PodcastData) tag).getId())
                                        .setSourceType("5")
                                        .setAction("01")
                                        .setReferrer("recommend_list")
                                        .build());
                                // Marks the view so later scroll events skip it.
                                child.setTag(com.transsnet.news.more.common.R.id.list_recommend_report_status, true);
                            }
                        }

                    }
                }
            }
        });

        LinearLayout titleBarL = (LinearLayout) getCachedView(R.id.titleBar);
        // Runs once after the first layout, removing itself on the first call, and sets the app
        // bar content's minimum height to the title bar height, clamped to the screen height.
        titleBarL.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LinearLayout titleBarT = (LinearLayout) getCachedView(R.id.titleBar);
                titleBarT.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int height = getCachedView(R.id.titleBar).getHeight();
                int maxHeight = DensityUtils.getScreenHeight(getCachedView(R.id.frameLayout).getContext());
                LinearLayout appbarContent = (LinearLayout) getCachedView(R.id.appbarContent);
                appbarContent.setMinimumHeight(MathUtils.clamp(height, 0, maxHeight));
            }
        });

        // Tints the back icon dark while loading; showAudioDetail later switches it to
        // pale_grey_four.
        int textColorDark = getResources().getColor(com.transsnet.news.more.common.R.color.dark);
        AppCompatImageView ivBackT = (AppCompatImageView) getCachedView(R.id.iv_back);
        AppBarLayout appBarLayoutT = (AppBarLayout) getCachedView(R.id.appBarLayout);
        ivBackT.setImageDrawable(DrawableUtils.getTintedDrawable(
                appBarLayoutT.getContext(), com.transsnet.news.more.common.R.drawable.ic_back_svg_pale_grey_four,
                textColorDark));

        loadService = new LoadServiceBuilder.Builder()
                .addCallback(new LoadingCallback())
                .addCallback(new NoDataCallback(com.transsnet.news.more.common.R.string.no_related_content))
                .addCallback(new ErrorCallback())
                .addCallback(new NoConnectivityCallback())
                .setDefaultCallback(LoadingCallback.class).build()
                .register(getCachedView(R.id.loading), new LoadCallback.OnReloadListener() {
                    @Override
                    public void onReload(View v) {
                        // Retry shows the loading layer and replays the current intent, which
                        // onNewIntent keeps up to date through setIntent.
                        loadService.showCallback(LoadingCallback.class);
                        forwardIntent(PodcastDetailActivity.this, getIntent());
                    }
                });

        if (actionReceiver == null) {
            actionReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction() == null) {
                        return;
                    }

                    String action = intent.getAction();
                    if (action == null) {
                        return;
                    }

                    // Each case branches on the action's hash and is then confirmed with equals,
                    // so only the two exact actions are handled and any other action is ignored.
                    switch (action.hashCode()) {
                        case 1740370193:
                            if (action.equals(ACTION_LIKE_STATUS)) {
                                // A missing isFromBottom counts as true, which leaves the bottom
                                // bar untouched in updateLikeState.
                                boolean isFromBottom = intent.getBooleanExtra(EXTRA_IS_FROM_BOTTOM, true);
                                boolean likeStatus = intent.getBooleanExtra(EXTRA_LIKE_STATUS, false);
                                updateLikeState(likeStatus, isFromBottom);
                            }
                            break;
                        case 2089188120:
                            // A favorite list change makes the bottom bar reload its saved state.
                            if (action.equals("action_favorite_list")) {
                                ((CommentBottomView) PodcastDetailActivity.this.getCachedView(R.id.commentBottomView)).refreshSavedState();
                            }
                            break;
                    }

                }
            };
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_favorite_list");
        intentFilter.addAction(ACTION_LIKE_STATUS);
        // Registered on the application instance's manager; onDestroy unregisters it from the same
        // manager.
        LocalBroadcastManager.getInstance(App.instance).registerReceiver(actionReceiver, intentFilter);

        // Starts the load for the launch intent; it runs after loadService is built because
        // showAudioDetail calls loadService.showSuccess.
        forwardIntent(this, getIntent());

        // Only the most recently opened detail page stays alive.
        RxBus.getDefault().post(new StatusEvent(this.hashCode()));
        // Each page posts its own hash code before subscribing. An older page that receives
        // another page's code finishes, and receiving its own code does nothing because the codes
        // match.
        subscription = RxBus.getDefault().toObservable(StatusEvent.class)
                .subscribe(new Consumer<StatusEvent>() {
                    @Override
                    public void accept(StatusEvent statusEvent) {
                        if (PodcastDetailActivity.this.hashCode() != statusEvent.status) {
                            PodcastDetailActivity.this.finish();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops listening for StatusEvent so a finished page no longer reacts to newer pages.
        RxBus.disposeDisposable(subscription);

        if (actionReceiver != null) {
            LocalBroadcastManager.getInstance(App.instance).unregisterReceiver(actionReceiver);
        }
        PlayerControlView playerControlView = (PlayerControlView) getCachedView(R.id.playerControl);
        if (null != playerControlView) {
            // Detaches the shared player from this page's control view.
            playerControlView.setPlayer(null);
        }
        ListeningPlayer player = PlayerServiceManager.getInstance().getPlayer();
        if (player != null) {
            // The player outlives this page, so its listener must be removed or it would keep
            // calling showAudioDetail on a destroyed activity.
            player.getPlayer().removeListener(playerListener);
        }
    }

    /**
     * Routes an intent to one of two loads. With an AudioVO extra, the page shows it at once and
     * asks only for recommendations, and showComments and sortType keep their earlier values.
     * Otherwise it reads isComment, sortType (default -1) and id, and the presenter loads both the
     * detail and the recommendations for that id.
     */
    private void forwardIntent(PodcastDetailActivity host, Intent intent) {
        AudioVO extra = intent.getParcelableExtra(KEY_AUDIO_VO);

        if (extra != null) {
            host.showAudioDetail(extra);
            host.mPresenter.recommendPodcast(extra.id);
        } else {
            host.showComments = intent.getBooleanExtra("isComment",false);
            host.sortType = intent.getIntExtra("sortType",-1);
            // The id is null when neither extra is set, and it goes to the presenter as is.
            String id = intent.getStringExtra("id");

            host.mPresenter.initData(id);
            host.mPresenter.recommendPodcast(id);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        final AppBarLayout appBarLayout = (AppBarLayout) getCachedView(R.id.appBarLayout);
        // Re-expands the header without animation so the new episode starts at the top.
        appBarLayout.setExpanded(true, false);

        // Stored so a later reload replays this intent rather than the launch one.
        setIntent(intent);
        if(intent != null) {
            forwardIntent(this, intent);
        }
    }

    @Override
    public void showRecommendPodcasts(List<? extends PodcastData> data) {
        if (!data.isEmpty()) {
            TextView recommendTextView = (TextView) getCachedView(R.id.recommend);
            recommendTextView.setVisibility(View.VISIBLE);
        }
        recommendList.clear();
        recommendList.addAll(data);
        recommendAdapter.notifyDataSetChanged();
    }

    @Override
    public void showAudioDetail(final AudioVO audioVO) {
        currentAudio = audioVO;

        // Each call reports one detail view for this audio.
        AnalyticsReporter.reportEvent(new ReportEvent.ReportEventBuilder()
                .setItemId(audioVO.id)
                .setSourceType("6")
                .setAction("03")
                .setReferrer("podcast_detail")
                .build());

        int textColor = getResources().getColor(com.transsnet.news.more.common.R.color.pale_grey_four);
        AppCompatImageView ivBack = (AppCompatImageView) getCachedView(R.id.iv_back);
        AppBarLayout appBarLayout = (AppBarLayout) getCachedView(R.id.appBarLayout);
        ivBack.setImageDrawable(DrawableUtils.getTintedDrawable(
                appBarLayout.getContext(), com.transsnet.news.more.common.R.drawable.ic_back_svg_pale_grey_four,
                textColor));
        // Hides the loading layer so the content shows.
        loadService.showSuccess();

        detailAudio = audioVO;
        ArticleSource publisher = audioVO.publisher;

        if(publisher != null) {
            ImageLoadUtils.loadImage(this, publisher.authorLogo, (CircleImageView) getCachedView(R.id.ivLogo),
                    com.transsnet.news.more.common.R.drawable.ic_follow_default,
                    com.transsnet.news.more.common.R.drawable.ic_follow_default);
            TextView nameTextView = (TextView) getCachedView(R.id.tvName);
            nameTextView.setText(publisher.name);
            nameTextView.setOnClickListener(this);
            ((CircleImageView) getCachedView(R.id.ivLogo)).setOnClickListener(this);

            // Checks the cached follow list for the publisher's author id; any match marks the
            // publisher followed.
            boolean followed = false;
            List<FollowLabelData> followCache = FollowLabelHelper.getFollowCache();
            for (FollowLabelData followLabelData : followCache) {
                if (Objects.equals(followLabelData.id, publisher.authorId)) {
                    followed = true;
                }
            }
            audioVO.publisher.isFollow = followed;

            FollowButton followButton = (FollowButton) getCachedView(R.id.followButton);
            followButton.setFollowed(followed);

            // Snapshot of the publisher passed to FollowManager; both callbacks set the button
            // from data.isFollowed rather than from the followed argument.
            final FollowLabelData data = new FollowLabelData();
            data.name = audioVO.publisher.name;
            data.logo = audioVO.publisher.logo;
            data.id = audioVO.publisher.authorId;
            data.followType = "Audio";
            data.isFollowed = followed;
            FollowButton followButton2 = (FollowButton) getCachedView(R.id.followButton);
            followButton2.setFollowListener(new FollowButton.OnFollowClickListener() {
                @Override
                public void onFollowClick(FollowButton view) {
                    FollowManager.getInstance().toggleFollow(data, new FollowManager.FollowCallback() {
                        @Override
                        public void onSuccess(boolean followed) {
                            AnalyticsReporter.reportEvent(new ReportEvent.ReportEventBuilder()
                                    .setItemId(data.id)
                                    .setSourceType("6")
                                    .setAction("subscribe")
                                    .setReferrer("podcast_detail")
                                    .build());
                            audioVO.publisher.isFollow = data.isFollowed;
                            FollowButton view = (FollowButton) getCachedView(R.id.followButton);
                            view.setFollowed(data.isFollowed);
                        }

                        @Override
                        public void onFailure() {
                            FollowButton view = (FollowButton) getCachedView(R.id.followButton);
                            view.setFollowed(data.isFollowed);
                        }
                    });
                }
            });
        }

        TextView audioName = (TextView) getCachedView(R.id.audioName);
        audioName.setText(audioVO.title);

        // Only the first cover URL is used; a null or empty list leaves the previous image in
        // place.
        if (audioVO.coverUrls != null && !audioVO.coverUrls.isEmpty()) {
            ImageLoadUtils.loadImage(this, audioVO.coverUrls.get(0), (CircleImageView) getCachedView(R.id.imageView),
                    com.transsnet.news.more.common.R.drawable.ic_follow_default,
                    com.transsnet.news.more.common.R.drawable.ic_follow_default);
        }

        TextView listenNum = (TextView) getCachedView(R.id.listenNum);
        listenNum.setText(TextFormatter.formatCount(audioVO.viewNum));

        // postTime must be a numeric string, since parseLong throws NumberFormatException on
        // anything else; a null postTime leaves the previous text.
        if (audioVO.postTime != null) {
            TextView postTime = (TextView) getCachedView(R.id.tvPostTime);
            postTime.setText(TimeUtils2.formatTimeSpan(Long.parseLong(audioVO.postTime)));
        }

        TextView tvContent = (TextView) getCachedView(R.id.tvContent);
        // Lifts any earlier three-line limit before the new text is set and measured.
        tvContent.setMaxLines(Integer.MAX_VALUE);
        tvContent.setText(Html.fromHtml(audioVO.description == null ? "" : audioVO.description));

        // Collapse long descriptions to three lines behind a "full text" button.
        if (tvContent.getLineCount() > 3) {
            tvContent.setMaxLines(3);
            LinearLayout fullText = (LinearLayout) getCachedView(R.id.fullText);
            fullText.setVisibility(View.VISIBLE);
            getCachedView(R.id.fullText).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expanding hides the button and removes the line limit.
                    LinearLayout fullText = (LinearLayout) getCachedView(R.id.fullText);
                    fullText.setVisibility(View.GONE);
                    TextView tvContent = (TextView) getCachedView(R.id.tvContent);
                    tvContent.setMaxLines(Integer.MAX_VALUE);
                }
            });
        } else {
            // For short text the button is hidden and its listener swapped for a no-op, so an
            // expand handler left from an earlier audio cannot run.
            LinearLayout fullText = (LinearLayout) getCachedView(R.id.fullText);
            fullText.setVisibility(View.GONE);
            getCachedView(R.id.fullText).setOnClickListener(EmptyClickListener.INSTANCE);
        }

        NewsDetailShareLikeRegionView shareLikeRegion = (NewsDetailShareLikeRegionView) getCachedView(R.id.shareLikeRegion);
        if (shareLikeRegion != null) {
            shareLikeRegion.setActivity(this);
            shareLikeRegion.setPodcastData(audioVO);
            // These callbacks only report analytics events for this audio.
            shareLikeRegion.setActionListener(new NewsDetailShareLikeRegionView.ShareActionListener() {
                @Override
                public void onLikeClick() {
                    AnalyticsReporter.reportEvent(new ReportEvent.ReportEventBuilder()
                            .setItemId(audioVO.id)
                            .setSourceType("6")
                            .setAction("action_like")
                            .setReferrer("podcast_detail")
                            .build());
                }

                @Override
                public void onShareClick() {
                    AnalyticsReporter.reportEvent(new ReportEvent.ReportEventBuilder()
                            .setItemId(audioVO.id)
                            .setSourceType("6")
                            .setAction("22")
                            .setReferrer("podcast_detail")
                            .build());
                }
            });
        }

        CommentBottomView commentBottomView = (CommentBottomView) getCachedView(R.id.commentBottomView);
        if (commentBottomView != null) {
            commentBottomView.setActivity(this);
            // Starts from the audio's commentNum; onMatchInfoLoaded later replaces it with the
            // count from the response.
            commentBottomView.setCountTv(audioVO.commentNum);
            // like is a string flag where "1" means liked; any other value, including null, shows
            // not liked.
            commentBottomView.setLikeStatus(Objects.equals(audioVO.like, "1"));
            commentBottomView.setPodcastCommentData(audioVO);
        }

        PlayerControlView playerControlView = (PlayerControlView) getCachedView(R.id.playerControl);
        // Uses the publisher's author id as the list id when a publisher is present.
        String listId = audioVO.publisher != null ? audioVO.publisher.authorId : null;
        // Opens the playlist for that list id and keeps the dialog so bindAudio can rebind it.
        playerControlView.getPlayListView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsReporter.reportEvent(new ReportEvent.ReportEventBuilder()
                        .setItemId(audioVO.id)
                        .setSourceType("6")
                        .setAction("button_click")
                        .setReferrer("podcast_detail_playlist")
                        .build());
                // newInstance gets the author id, or null when the audio has no publisher.
                playlistDialog = PlaylistListDialogFragment.Companion.newInstance(listId);
                if (playlistDialog != null) {
                    playlistDialog.show(getSupportFragmentManager(), "dialog");
                }
            }
        });

        // Reports the click, with actionParam "login" only when an account already exists, then
        // goes through login before opening the audio URL.
        playerControlView.getDownLoadView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsReporter.reportEvent(new ReportEvent.ReportEventBuilder()
                        .setItemId(audioVO.id)
                        .setSourceType("6")
                        .setAction("button_click")
                        .setReferrer("podcast_detail_download")
                        .setActionParam(AccountHelper.getInstance().getAccount() == null? null: "login")
                        .build());
                AccountHelper.getInstance().login(
                        PodcastDetailActivity.this,
                        new LoginResultListener() {
                            @Override
                            public void onLoginResult(Account account, boolean isNewUser) {
                                // Continues only for a non-null account and a page that is still
                                // alive.
                                if (account != null) {
                                    if (DensityUtils.isActivityDestroyed(PodcastDetailActivity.this)) {
                                        return;
                                    }
                                    try {
                                        // An empty audioUrl skips the view; any exception from
                                        // starting the viewer, such as no app able to handle it,
                                        // is printed and ignored.
                                        if(!TextUtils.isEmpty(audioVO.audioUrl)) {
                                            // The download is served as mp3 instead of the streamed opus file.
                                            String replaceResult = audioVO.audioUrl.replace(".opus",".mp3");
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setDataAndType(Uri.parse(replaceResult), "text/html");
                                            PodcastDetailActivity.this.startActivity(intent);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
            }
        });
        // Shows the formatted file size and the duration string as given.
        String fileSize = AudioUtils.formatFileSize(audioVO.audioSize);
        playerControlView.getFileSizeTextView().setText(fileSize);
        playerControlView.getDurationTextView().setText(audioVO.duration);
        // Pressing play while the player is idle runs bindAudio again, which reloads this audio if
        // the player does not already hold it.
        playerControlView.setOnPlayWhenIDLEListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                bindAudio(PodcastDetailActivity.this, audioVO);
                return Unit.INSTANCE;
            }
        });


        ImageView ivShare = (ImageView) getCachedView(R.id.ivShare);
        ivShare.setVisibility(View.VISIBLE);
        ivShare.setOnClickListener(this);
        // Attaches the player after the control listeners are in place; if this audio is already
        // current, the player is left as is.
        bindAudio(this, audioVO);
        // The comments fragment is added once, synchronously and even after state is saved; later
        // audios only change its topic id.
        if (commentsFragment == null) {
            commentsFragment = CommentsFragment.newInstance(audioVO.topicId, "detail");
            getSupportFragmentManager().beginTransaction()
                    .add(com.transsnet.news.more.common.R.id.frameLayout, commentsFragment)
                    .commitNowAllowingStateLoss();
        } else {
            if (commentsFragment != null) {
                commentsFragment.refreshTopicId(audioVO.topicId);
            }
        }

    }

    /**
     * Binds to the player service and, once the player is ready, connects it to the page's
     * controls and makes it play this audio. There are three outcomes: the audio is already
     * current and nothing changes; seekToArticle finds it and moves there; or it is passed to
     * loadArticle with the publisher's author id and resumed.
     */
    private static void bindAudio(final PodcastDetailActivity context, final AudioVO audioVO) {
        PlayerServiceManager.getInstance().bind(new PlayerServiceManager.BindCallback() {
            @Override
            public void onPlayerReady(ListeningPlayer player) {
                PlayerControlView playerControlView = (PlayerControlView) context.getCachedView(R.id.playerControl);
                playerControlView.setPlayer(player.getPlayer());
                // Removing before adding keeps a single registration when bindAudio runs several
                // times.
                player.getPlayer().removeListener(context.playerListener);
                player.getPlayer().addListener(context.playerListener);
                if(context.sortType > 0) player.setPlayMode(context.sortType);
                // Nothing further happens when the player already holds this audio.
                if (Objects.equals(player.getCurrentArticleId(), audioVO.id)) {
                    return;
                }

                if (player.seekToArticle(audioVO.id)) {
                    new StringBuilder("PodcastDetailActivity+setData").append(player.getCurrentWindowIndex());
                } else {
                    player.loadArticle(audioVO.publisher != null ? audioVO.publisher.authorId : null, AudioUtils.toListArticle(audioVO));
                    player.resume();
                    // An open playlist dialog is rebound so it shows the newly loaded list.
                    if (context.playlistDialog != null) {
                        context.playlistDialog.bindPlayer();
                    }
                }

            }
        });
    }


    @Override
    public void showLoading() {
        if (loadService != null) {
            loadService.showCallback(NoDataCallback.class);
        }
    }

    @Override
    public void hideLoading() {
        if (loadService != null) {
            loadService.showCallback(ErrorCallback.class);
        }
    }

    @Override
    public void showError() {
        if (loadService != null) {
            loadService.showCallback(NoConnectivityCallback.class);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == getCachedView(R.id.tvName) || v == getCachedView(R.id.ivLogo)) {
            if (currentAudio != null && currentAudio.publisher != null) {
                PodcastAuthorActivity.start(this, currentAudio.publisher.authorId);
            }
        } else if(v == getCachedView(R.id.ivShare)) {
            if(currentAudio != null) {
                AnalyticsReporter.reportEvent(new ReportEvent.ReportEventBuilder()
                        .setItemId(currentAudio.id)
                        .setSourceType("6")
                        .setAction("22")
                        .setReferrer("podcast_detail")
                        .build());
                String content = ShareUtils.getPodcastShareText(currentAudio);
                ShareUtils.showShareDialog(getSupportFragmentManager(), content, null);
            }
        } else if(v == getCachedView(R.id.iv_back)) {
            onBackPressed();
        }
    }

    @Override
    public void onMatchInfoLoaded(MatchPostInfoResponse response) {
        // Ignored once the activity is destroyed, because the response can arrive after the page
        // has closed.
        if(DensityUtils.isActivityDestroyed(this)) {
            return;
        }
        String commentCountString = (response.post == null) ? "0" : response.post.commentCount;
        // commentCount is a string from the response. A missing post or a non-numeric count
        // counts as 0.
        int commentCount = TextUtils.isEmpty(commentCountString) || !TextUtils.isDigitsOnly(commentCountString) ? 0 : Integer.parseInt(commentCountString);
        CommentBottomView commentBottomView = (CommentBottomView) getCachedView(R.id.commentBottomView);
        commentBottomView.setCountTv(commentCount);
        if(showComments) {
            CommentBottomView commentBottomView2 = (CommentBottomView) getCachedView(R.id.commentBottomView);
            // Waits 100 ms on the bottom view, collapses the header, then opens the comment input
            // only when there are no comments. For example "12" only collapses, while "" or "1.5"
            // count as 0 and also open the input.
            commentBottomView2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppBarLayout appBarLayout = (AppBarLayout) getCachedView(R.id.appBarLayout);
                    appBarLayout.setExpanded(false);
                    if(commentCount == 0) {
                        CommentBottomView commentBottomView = (CommentBottomView) getCachedView(R.id.commentBottomView);
                        commentBottomView.showCommentInput();
                    }
                }
            }, 100L);
        }
    }

    /**
     * Applies a like change from a broadcast to detailAudio and the share/like region; it returns
     * when no audio has been shown yet.
     */
    private void updateLikeState(final boolean isLiked, boolean isFromBottom) {
        AudioVO detailAudio = this.detailAudio;
        if (detailAudio == null) {
            return;
        }
        if (isLiked) {
            detailAudio.likeNum++;
            detailAudio.like = "1";
        } else {
            detailAudio.like = "0";
            detailAudio.likeNum--;
        }
        // Keeps the count at zero or above: unliking at 0 gives -1, which is clamped back to 0.
        detailAudio.likeNum = MathUtils.clamp(detailAudio.likeNum, 0, Integer.MAX_VALUE);

        NewsDetailShareLikeRegionView shareLikeRegion = (NewsDetailShareLikeRegionView) getCachedView(R.id.shareLikeRegion);
        shareLikeRegion.updateLikeState(detailAudio.topicId, isLiked, detailAudio.likeNum);

        // The bottom bar is updated only when the broadcast did not come from it.
        if (!isFromBottom) {
            CommentBottomView commentBottomView = (CommentBottomView) this.getCachedView(R.id.commentBottomView);
            commentBottomView.setLikeStatus(isLiked);
        }
    }

    /**
     * Maps view ids to views from findViewById for the life of the activity.
     */
    private HashMap viewCache;
    /**
     * Looks each id up once and keeps the view. A null result is stored too, but because get then
     * returns null, the lookup is repeated on the next call.
     */
    public View getCachedView(int resId) {
        if(viewCache == null) {
            viewCache = new HashMap();
        }
        View v = (View)viewCache.get(resId);
        if(v == null) {
            v = findViewById(resId);
            viewCache.put(resId, v);
        }
        return v;
    }

    public static final class Companion {
        private Companion() {
        }
        /**
         * Passes the whole AudioVO as a Parcelable extra so the page shows it without a fetch; the
         * cast needs AudioVO to implement Parcelable. A null context or audio does nothing.
         */
        public static void launchFromAudio(Context context, AudioVO audioVO) {
            if (context == null || audioVO == null) {
                return;
            }
            Intent intent = new Intent(context, PodcastDetailActivity.class);
            intent.putExtra(KEY_AUDIO_VO, (Parcelable) audioVO);

            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            context.startActivity(intent);
        }
    }

}
