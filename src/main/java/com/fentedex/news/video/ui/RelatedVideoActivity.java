/*
 * Shows a video with its author header and a list of related videos below it. onCreate reads the
 * ListVideo from the "video" extra, wires the author, back and menu listeners, and fills the
 * header through bindVideo. It then subscribes FollowStatusListener to follow events on RxBus and
 * adds RelatedVideoListFragment into the frame. The shared PlayerManager is paused and resumed
 * with the activity, gets the first chance at back presses, and is destroyed in onDestroy. The
 * video field is the state each listener reads when clicked.
 */
package com.fentedex.news.video.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.AppResources;
import com.fentedex.news.auth.AccountAuthActivity;
import com.fentedex.news.base2.FollowLabelHolder;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.detailmore.ReportActivity;
import com.fentedex.news.follow.homepage.VideoAuthorActivity;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.util2.RxTransformers;
import com.fentedex.news.util2.TimeUtils2;
import com.fentedex.news.vskit.fragment.VskitCommnetListDialogFragment;
import com.fentedex.news.widget.CircleImageView;
import com.fentedex.news.widget.FollowButton;
import com.news.player.core.PlayerManager;
import com.transsnet.news.more.common.R;

import io.reactivex.disposables.CompositeDisposable;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class RelatedVideoActivity extends AccountAuthActivity {

    public static final Companion Companion = new Companion((byte) 0);

    private CircleImageView logoView;
    private LinearLayout authorLayout;
    private TextView nameView;
    private TextView timeView;
    private FollowButton followButton;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Package-private so the listeners in this package can read the bound video. It is null until
     * bindVideo first runs in onCreate.
     */
    ListVideo video;
    /**
     * Set by onPause so that onResume resumes the player only after a real pause, and not on the
     * first start.
     */
    private boolean paused;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_related_video);

        // When started through launchById, this carries only an id, so its publisher is null and
        // the header stays empty.
        ListVideo listVideo = getIntent().getParcelableExtra("video");
        logoView = (CircleImageView) findViewById(R.id.iv_logo);
        authorLayout = (LinearLayout) findViewById(R.id.view_group_author);
        nameView = (TextView) findViewById(R.id.tv_name);
        timeView = (TextView) findViewById(R.id.tv_time);
        followButton = (FollowButton) findViewById(R.id.fb_follow);

        if (authorLayout != null) {
            authorLayout.setOnClickListener(new AuthorClickListener(this));
        }
        findViewCached(AppResources.ResourceIds.iv_back).setOnClickListener(new BackClickListener(this));
        findViewCached(AppResources.ResourceIds.iv_menu).setOnClickListener(new MenuClickListener(this));
        // Must run after the view lookups above; bindVideo skips any header view that is still
        // null.
        bindVideo(listVideo);

        disposables.add(RxBus.getDefault().toObservable(FollowLabelHolder.class)
                .compose(RxTransformers.defaultTransformer())
                .subscribe(new FollowStatusListener(this)));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        RelatedVideoListFragment fragment = RelatedVideoListFragment.Companion.createFragment(listVideo);
        // commitAllowingStateLoss lets the add go through even after state has been saved, at the
        // cost of the transaction not being kept on restore.
        transaction.add(R.id.frame, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // peekInstance can return null when no player exists, hence the check.
        PlayerManager videoPlayer = PlayerManager.peekInstance();
        if (videoPlayer != null) {
            videoPlayer.destroy();
        }
        RxBus.disposeComposite(disposables);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        PlayerManager.getInstance((Application) App.instance).pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            PlayerManager.getInstance((Application) App.instance).resume();
        }
    }

    /**
     * The player takes the back press only to leave full screen; otherwise the screen closes.
     */
    @Override
    public void onBackPressed() {
        PlayerManager videoPlayer = PlayerManager.peekInstance();
        if (videoPlayer == null || !videoPlayer.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Makes listVideo the current video and fills the author header from its publisher. listVideo
     * must be non-null, since its publisher is read at once. When the publisher is null the field
     * still changes, but the header views keep whatever they showed before.
     */
    public void bindVideo(ListVideo listVideo) {
        video = listVideo;

        if (video.publisher != null) {
            //如果是VIP，显示V标识
            if (logoView != null) {
                logoView.setIsVip(listVideo.publisher.isVip);
            }

            // Prefers the author logo and falls back to the publisher logo when the author logo is
            // null or empty.
            String url = TextUtils.isEmpty(listVideo.publisher.authorLogo) ? listVideo.publisher.logo : listVideo.publisher.authorLogo;
            ImageLoadUtils.loadImage(logoView != null ? logoView.getContext() : null, url, logoView, R.drawable.ic_default, R.drawable.ic_default);
            if (nameView != null) {
                nameView.setText(listVideo.publisher.name);
            }

            if (timeView != null) {
                timeView.setText(TimeUtils2.formatRelativeTime(listVideo.postTime, false, true));
            }

            // There are three outcomes. Authors who cannot be followed get a hidden button.
            // Followed authors get a button that opens their page. Others get a button that
            // toggles follow through FollowButtonListener.
            if (listVideo.publisher.canFollow) {
                if (followButton != null) {
                    followButton.setVisibility(View.VISIBLE);
                }
                if (listVideo.publisher.isFollow) {
                    if (followButton != null) {
                        followButton.setFollowed(true);
                    }
                    if (followButton != null) {
                        // Once followed, the button opens the author page rather than unfollowing.
                        // The anonymous listener keeps the listVideo bound at this call.
                        followButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listVideo.publisher != null) {
                                    VideoAuthorActivity.start(RelatedVideoActivity.this, listVideo.publisher.authorId);
                                }
                            }
                        });
                    }
                } else {
                    if (followButton != null) {
                        followButton.setFollowed(false);
                    }
                    if (followButton != null) {
                        followButton.setFollowListener(new FollowButtonListener(listVideo));
                    }
                }
            } else {
                if (followButton != null) {
                    followButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Opens the comment dialog for the current video and pauses the player under it. Nothing
     * happens without a video or a topic id, since the dialog is keyed by topicId. The flag is
     * passed on to the dialog unchanged.
     */
    public void showCommentList(boolean skipToVskitDetailEditComment) {
        if (video == null) {
            return;
        }

        if (TextUtils.isEmpty(video.topicId)) {
            return;
        }

        // start fragment to show video comment
        VskitCommnetListDialogFragment.newInstance(this.video.topicId, this.video.id,
                skipToVskitDetailEditComment, "TAG_VIDEO")
                .show(getSupportFragmentManager(), "");
        PlayerManager.getInstance((Application) App.instance).pause();
    }

    /**
     * Static helper used by MenuClickListener; it reports the bound video by its id and does
     * nothing while no video is bound.
     */
    public static void reportVideo(RelatedVideoActivity activity) {
        if (activity.video != null) {
            ReportActivity.start(activity, activity.video.id, 1, null, true);
        }
    }

    public static void launch(Activity context, ListVideo listVideo) {
        Companion.launch(context, listVideo);
    }

    /**
     * Starts the screen with a ListVideo that carries only this id, so bindVideo in onCreate finds
     * no publisher and leaves the header empty.
     */
    public static void launchById(Activity context, String id) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intent intent = new Intent(context, RelatedVideoActivity.class);
        ListVideo listVideo = new ListVideo();
        listVideo.id = id;
        intent.putExtra("video", listVideo);
        context.startActivity(intent, null);
    }

    private HashMap viewCache;

    /**
     * Looks up a view by id once and keeps it in viewCache. A null result is stored too, but since
     * null reads as a miss, the lookup is repeated on the next call.
     */
    private View findViewCached(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            viewCache.put(i, view);
        }
        return view;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }

        public static void launch(Activity context, ListVideo listVideo) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intent intent = new Intent(context, RelatedVideoActivity.class);
            intent.putExtra("video", listVideo);
            context.startActivity(intent, null);
        }
    }
}
