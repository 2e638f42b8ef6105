/*
 * Holds one full-screen page that shows a short video with its cover, publisher, counts and like
 * button, and owns the player for that page. bindVideos resets per-video state, starts the cover
 * and avatar loads, prepares the reused player and requests post info. The listener classes in
 * this package read and write the holder's package-private fields as their callbacks arrive.
 * Clicks open the comment lists, the share dialog or a prompt to open the external app.
 * pausePlayback plays and resumePlayback pauses, each paired with the pause icon's visibility.
 */
package com.fentedex.news.vskit.adapter;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.content.res.AppCompatResources;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.common.widget.CommonDialogFragment;
import com.fentedex.news.App;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.newsdetail.share.ShareDialogFragment;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.IoMainTransformer;
import com.fentedex.news.util2.ShareUtils;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.util2.TimeUtils2;
import com.fentedex.news.vskit.activity.VskitDetailsActivity;
import com.fentedex.news.vskit.fragment.VskitCommnetListDialogFragment;
import com.fentedex.news.vskit.widget.VskitLoadingView;
import com.bumptech.glide.Glide;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.news.player.vskit.PlayerView;
import com.news.player.vskit.ProgressTracker;
import com.news.player.vskit.VideoPlayerController;
import com.transsnet.news.more.common.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public final class VskitVideoHolder extends VskitBaseViewHolder implements View.OnClickListener {
    /**
     * Visible means paused; VideoGestureListener reads this visibility to decide whether a tap
     * pauses or plays.
     */
    public ImageView pauseIcon;
    public VideoPlayerController player;
    /**
     * The last load-failure dialog, kept so the next player error can dismiss it first.
     */
    CommonDialogFragment loadFailedDialog;
    ImageView coverImage;
    LikeButton likeButton;
    TextView likeText;
    ImageView shareIcon;
    ValueAnimator shareAnimator;
    /**
     * Set when the player reaches state 3; while it is set, each state 2 raises rebufferCount.
     * Both are reset on every bind.
     */
    boolean isBuffering;
    /**
     * playPosition and duration are in whole seconds, written by PlayerEventListener.onProgress
     * and read by reportProgress.
     */
    long playPosition;
    long duration;
    /**
     * Millisecond timestamp used to time the first frame; 0 means unset, and this class only ever
     * resets it to 0.
     */
    public long startTime = 0;
    public boolean hasStarted;
    int rebufferCount;
    private PlayerView playerView;
    private VskitLoadingView loadingView;
    private TextView commentText;
    private TextView shareText;
    private ImageView avatarImage;
    private TextView titleText;
    private TextView nameText;
    /**
     * The video currently bound; it is null until the first bindVideos, and the click and player
     * callbacks dereference it.
     */
    ListVideo video;

    public VskitVideoHolder(VskitDetailsActivity activity, @NonNull View itemView) {
        super(activity, itemView);

        playerView = itemView.findViewById(R.id.player_view);
        loadingView = itemView.findViewById(R.id.buffering);
        coverImage = itemView.findViewById(R.id.iv);
        likeButton = itemView.findViewById(R.id.iv_like);
        ImageView commentIcon = itemView.findViewById(R.id.iv_comment);
        commentText = itemView.findViewById(R.id.tv_comment);
        likeText = itemView.findViewById(R.id.tv_like);
        shareIcon = itemView.findViewById(R.id.iv_share);
        shareText = itemView.findViewById(R.id.tv_share);
        titleText = itemView.findViewById(R.id.tv_title);
        avatarImage = itemView.findViewById(R.id.iv_header);
        nameText = itemView.findViewById(R.id.tv_name);
        pauseIcon = itemView.findViewById(R.id.iv_pause);
        View commentContainer = itemView.findViewById(R.id.vskit_comment);

        int resizeMode = 5;
        playerView.setResizeMode(resizeMode);
        commentContainer.setOnClickListener(this);
        likeText.setOnClickListener(this);
        commentIcon.setOnClickListener(this);
        commentText.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        shareText.setOnClickListener(this);
        titleText.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        nameText.setOnClickListener(this);

        likeButton.setLikeDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_news_like_voted));
        likeButton.setUnlikeDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_icon_vote_filled));
        likeButton.setEnabled(true);
        // Each direction of the like toggle posts circleLike with "1" or "0", and
        // CircleLikeCallback reverts the button if the request doesn't succeed.
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public final void liked(LikeButton likeButton1) {
                // video.topicId is read at toggle time, so the request always targets the video
                // bound at that moment.
                ApiFactory.getApiServiceWithNewsUser(ApiService.class).circleLike(video.topicId, null, "1").enqueue(new CircleLikeCallback(VskitVideoHolder.this, true));
            }

            @Override
            public final void unLiked(LikeButton likeButton1) {
                ApiFactory.getApiServiceWithNewsUser(ApiService.class).circleLike(video.topicId, null, "0").enqueue(new CircleLikeCallback(VskitVideoHolder.this, false));
            }
        });

        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // -1 is MATCH_PARENT, so each item fills the height of the list.
        layoutParams.height = -1;
        itemView.setLayoutParams(layoutParams);
    }

    @Override
    public final void bindVideos(List<ListVideo> videos, int position) {
        // Recycled holders carry the previous video's view state, so the cover and the unliked
        // state are reset here; PostInfoObserver later applies the real like flag.
        coverImage.setVisibility(View.VISIBLE);
        likeButton.setLiked(false);
        video = videos.get(position);
        itemView.setTag(video.id);
        rebufferCount = 0;
        isBuffering = false;

        // A 1080x1920 cover view decodes at 540x960 on API 23 and above, and at 270x480 below
        // that.
        int screenDivider = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 2 : 4;
        // coverUrls needs at least one entry; get(0) throws on an empty list.
        Glide.with(coverImage.getContext()).load(video.coverUrls.get(0))
                .listener(new CoverLoadListener(this))
                .placeholder(R.drawable.vskit_details_default).error(R.drawable.vskit_details_default)
                .override(coverImage.getWidth() / screenDivider, coverImage.getHeight() / screenDivider)
                .into(coverImage);
        titleText.setText(video.title);

        // Without a publisher, the avatar and name keep whatever the previous bind showed.
        if (video.publisher != null) {
            ImageLoadUtils.loadImage(avatarImage.getContext(), video.publisher.logo, avatarImage, R.drawable.vskit_header_default,
                    R.drawable.vskit_header_default);
            nameText.setText(video.publisher.name);
        }

        likeText.setText(TextFormatter.formatCount(video.likeNum));
        commentText.setText(TextFormatter.formatCount(video.commentNum));
        shareText.setText(TextFormatter.formatCount(video.shareNum));

        // Cleared so the first-frame report reads 0 unless startTime is set again before the frame
        // renders.
        startTime = 0;
        // The player and its listener are created once per holder and reused; each bind only
        // prepares the new URL on it.
        if (player == null) {
            player = new VideoPlayerController(activity, new PlayerEventListener(this));

            playerView.setPlayer(player.player);
        }

        player.prepare(video.videoUrl);
        if (player.progressTracker == null) {
            player.progressTracker = new ProgressTracker();
        }
        // A new detector is made on each bind and replaces the previous touch listener, so only
        // the newest detector receives events.
        GestureDetector detector = new GestureDetector(playerView.getContext(), new VideoGestureListener(this));

        playerView.setOnTouchListener((v, event) -> dispatchTouch(detector, event));
        String topicId = video.topicId;
        // The tag records the topic this request belongs to, so PostInfoObserver can ignore
        // replies meant for an earlier bind.
        likeButton.setTag(topicId);
        ApiFactory.getApiServiceWithNewsUser(ApiService.class).postInfo(topicId, null, null, "3").compose(IoMainTransformer.INSTANCE).subscribe(new PostInfoObserver(this, topicId));

        // isPlayed lives on the shared ListVideo, so the view broadcast goes out once per video
        // object even when the holder is rebound to it.
        if (!video.isPlayed) {
            video.isPlayed = true;
            Intent intent = new Intent();
            intent.setAction("ACTION_VSKIT_STATUS_VIEW");
            intent.putExtra("key_article_id", video.id);
            LocalBroadcastManager.getInstance(App.instance).sendBroadcast(intent);
        }
    }

    /**
     * Cancels and drops the share animator. With no animator it does nothing, so repeated calls
     * have no effect.
     */
    public final void cancelAnimation() {
        if (shareAnimator != null) {
            shareAnimator.cancel();
            shareAnimator = null;
        }
    }

    /**
     * Only the first payload is read, and it must be a String. "comment" refreshes the comment
     * count text, "share" refreshes the share count text, any other value is ignored, and an empty
     * list does nothing.
     */
    @Override
    final void bindPayloads(@NonNull List<Object> payloads) {
        if (payloads.size() > 0) {
            String string = (String) payloads.get(0);

            if ("comment".equals(string)) {
                commentText.setText(TextFormatter.formatCount(video.commentNum));
            }

            if ("share".equals(string)) {
                shareText.setText(TextFormatter.formatCount(video.shareNum));
            }
        }
    }

    public static long toSeconds(long milliseconds) {
        // an unset time counts as zero
        if (milliseconds == -9223372036854775807L) {
            milliseconds = 0;
        }

        // Adding 500 rounds half up: 1499 ms gives 1 and 1500 ms gives 2.
        return (milliseconds + 500L) / 1000L;
    }

    /**
     * Shows the loading view only while the player is in state 2; with no player it is hidden.
     */
    final void updateLoading() {
        if (loadingView != null) {
            boolean isLoading = player != null && player.getPlaybackState() == 2;

            loadingView.setLoading(isLoading);
        }
    }

    /**
     * For example, 7 s of 20 s gives 0.35, formatted as "0.35". US symbols keep '.' as the decimal
     * separator whatever the device locale is. Nothing is reported while either value is 0.
     */
    public final void reportProgress() {
        if (playPosition > 0 && duration > 0) {
            float progress = playPosition * 1.0f / duration;
            DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
            String string = decimalFormat.format(progress);
            AnalyticsReporter.reportNewsEvent(null, video.id, "1", "video_play", "vskit_detail_progress", playPosition, string);
        }
    }

    /**
     * Shows the pause icon and pauses the player.
     */
    final void resumePlayback() {
        pauseIcon.setVisibility(View.VISIBLE);
        player.pause();
    }

    /**
     * Hides the pause icon and starts the player; the retry button and the open-app cancel path
     * call this.
     */
    final void pausePlayback() {
        pauseIcon.setVisibility(View.GONE);

        player.play();

    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_header:
            case R.id.tv_name:
                // When TimeUtils2.isRapidRepeat reports true, the tap is ignored and no prompt
                // opens.
                if (!TimeUtils2.isRapidRepeat()) {
                    // The play state is captured before pausing, so cancelling the prompt restarts
                    // only a video that was playing.
                    boolean wasPlaying = player.isPlaying();
                    if (wasPlaying) {
                        player.pause();
                    }

                    CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
                    builder.message = activity.getResources().getString(R.string.open_vskit_tip);
                    builder.cancelListener = new LoginDismissListener(this, wasPlaying);

                    builder.setCancelable(false, null).setNegativeButton(activity.getResources().getString(com.netease.caipiao.dcsdk.R.string.cancel), new LoginCancelListener(this)).setPositiveButton(activity.getResources().getString(R.string.open), new OpenVskitClickListener(this)).show(activity.getSupportFragmentManager());
                    return;
                } else {
                    return;
                }

            case R.id.iv_comment:
                // Both comment targets open the same dialog under one tag; only the boolean
                // differs, false for the icon and true for the container.
                VskitCommnetListDialogFragment fragment = VskitCommnetListDialogFragment.newInstance(video.topicId, false);
                fragment.show(activity.getSupportFragmentManager(), "vskitcommentdialog");
                return;

            case R.id.vskit_comment:
                VskitCommnetListDialogFragment fragment2 = VskitCommnetListDialogFragment.newInstance(video.topicId, true);
                fragment2.show(activity.getSupportFragmentManager(), "vskitcommentdialog");
                break;

            case R.id.iv_share:
                AnalyticsReporter.reportNewsEvent(video.id, "1", "share", null);
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                String shareLink = ShareUtils.getVideoUrl(video);
                // A null title becomes empty, so the text then starts with a newline followed by
                // the link and the download tip.
                String shareContent = (video.title == null ? "" : video.title) + "\n" + shareLink
                        + activity.getResources().getString(R.string.share_download_tip);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // An existing share fragment found by tag is shown again instead of adding a
                // second one; commitAllowingStateLoss avoids the exception thrown after the
                // activity has saved its state.
                Fragment shareFragment = fragmentManager.findFragmentByTag("ShareDialogFragment");
                if (shareFragment == null) {
                    transaction.add(ShareDialogFragment.newInstance(video, shareContent, null, null, null), "ShareDialogFragment");
                } else {
                    transaction.show(shareFragment);
                }
                transaction.commitAllowingStateLoss();
                if (video.isShare) {
                    return;
                }
                break;
        }
    }

    /**
     * Feeds every event to the detector and returns false, so the player view still handles the
     * touch itself.
     */
    static final boolean dispatchTouch(GestureDetector trackingDetector, MotionEvent event) {
        trackingDetector.onTouchEvent(event);
        return false;
    }
}
