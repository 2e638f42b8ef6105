/*
 * View holder for one live post row. It finds its views once, routes author and share taps to
 * onClick, and receives control and playback events from the embedded video view, which the
 * adapter points at it. The adapter sets article on each bind, and the click and playback
 * callbacks read it. Replay, close and play start post a YoutubeLiveRefreshEvent on RxBus.
 * Buffering opens the detail screen for the first microblog's URL, and playback position and
 * progress are sent to analytics.
 */
package com.fentedex.news.youtubelive.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.follow.homepage.FollowRouter;
import com.fentedex.news.listening.ListeningPlayer;
import com.fentedex.news.listening.player.PlayerServiceManager;
import com.fentedex.news.microblog.ui.view.PhotoGroupView;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.util2.ShareUtils;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.util2.TimeUtils2;
import com.fentedex.news.widget.CircleImageView;
import com.fentedex.news.youtubelive.YoutubeDetailActivity;
import com.fentedex.news.youtubelive.YoutubeLiveRefreshEvent;
import com.news.player.core.PlayerManager;
import com.news.player.widget.BaseVideoView;
import com.transsnet.news.more.common.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class YoutubeLiveItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
        BaseVideoView.PlaybackEventListener, BaseVideoView.ControlListener {
    ListArticle article;
    Activity activity;
    TextView dateView;
    TextView timeView;
    TextView nameView;
    TextView titleView;
    CircleImageView logoView;
    private View authorContainer;
    View mediaContainer;
    PhotoGroupView photoGroup;
    BaseVideoView playerView;
    View videoContainer;

    public YoutubeLiveItemHolder(Activity activity, @NonNull View view) {
        super(view);
        this.activity = activity;
        this.dateView = (TextView) view.findViewById(R.id.tv_date);
        this.timeView = (TextView) view.findViewById(R.id.tv_time);
        this.nameView = (TextView) view.findViewById(R.id.tv_name);
        this.titleView = (TextView) view.findViewById(R.id.tv_title);
        this.logoView = (CircleImageView) view.findViewById(R.id.iv_logo);
        this.authorContainer = view.findViewById(R.id.author_container);
        this.mediaContainer = view.findViewById(R.id.media_container);
        this.photoGroup = (PhotoGroupView) view.findViewById(R.id.photo_group);
        this.playerView = (BaseVideoView) view.findViewById(R.id.player_view);
        this.videoContainer = view.findViewById(R.id.video_container);
        // Caps the photo grid at nine images.
        this.photoGroup.setMaxPhotoNum(9);
        // The author area and all three share buttons use this holder as listener, and onClick
        // tells them apart by view id.
        this.authorContainer.setOnClickListener(this);
        view.findViewById(R.id.share_fb).setOnClickListener(this);
        view.findViewById(R.id.share_whatsapp).setOnClickListener(this);
        view.findViewById(R.id.share_twitter).setOnClickListener(this);
    }

    /**
     * Formats a post time relative to now. An hour or more ago gives the clock time, such as
     * 14:05. Under two minutes gives "just now". Anything in between gives whole minutes, so a
     * diff of 330 000 ms gives 5. A future time gives a negative diff and so shows "just now".
     */
    static String formatTime(long time) {
        String pattern = "HH:mm";
        long diff = System.currentTimeMillis() - time;
        if (diff >= 60 * 60 * 1000) {
            return TimeUtils2.format(pattern, time);
        } else if (diff < 2 * 60 * 1000) {
            return App.instance.getString(R.string.just_now);
        } else {
            return TextFormatter.getFormattedString(App.instance, R.string.min_ago_suffix,
                    diff / (60 * 1000)
            );
        }

    }

    @Override
    public final void onClick(View v) {
        FollowLabelData followLabelData;
        switch (v.getId()) {
            case R.id.author_container:
                // Does nothing until the adapter has bound an article that has a publisher.
                if (article == null || article.publisher == null) {
                    return;
                }
                followLabelData = new FollowLabelData();
                followLabelData.id = article.publisher.authorId;
                followLabelData.followType = article.publisher.type;
                FollowRouter.open(itemView.getContext(), followLabelData);
                return;
            case R.id.share_fb:
            case R.id.share_twitter:
            case R.id.share_whatsapp:
                // All three buttons open the same share dialog with the URL from
                // ShareUtils.getShareUrl. The cast requires the holder's activity to be a
                // FragmentActivity.
                ShareUtils.showShareDialog(((FragmentActivity) activity).getSupportFragmentManager(), ShareUtils.getShareUrl(), null);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onPreviewClick() {
        // Pauses the audio player first so audio and video do not play together.
        ListeningPlayer listeningPlayer = PlayerServiceManager.getInstance().player;
        if (listeningPlayer != null && listeningPlayer.isActive()) {
            listeningPlayer.pause();
        }
        // Then stops whatever the shared PlayerManager is playing, before hiding this view's
        // overlays.
        PlayerManager.getInstance(App.instance).stop();
        playerView.hideOverlays();
    }

    @Override
    public final void onReplay() {
        // Replay and close both only post a refresh event, and RxBus subscribers decide what to
        // refresh.
        RxBus.SingletonHolder.getInstance().post(new YoutubeLiveRefreshEvent());
    }

    @Override
    public final void onCloseRequested() {
        RxBus.SingletonHolder.getInstance().post(new YoutubeLiveRefreshEvent());
    }

    @Override
    public final void onBuffering() {
        if (article != null && article.microblogVOS != null && article.microblogVOS.size() > 0) {
            // Opens the detail screen with the first microblog's origin URL each time buffering is
            // reported, provided the article has at least one microblog.
            YoutubeDetailActivity.start(activity, article.microblogVOS.get(0).originUrl);
        }
    }

    @Override
    public final void onPlayStart() {
        // Reads article.id, so it relies on the adapter having bound an article before playback
        // starts.
        AnalyticsReporter.reportNewsEvent(null, article.id, "1", "start_play", "live_streaming_list");
        RxBus.SingletonHolder.getInstance().post(new YoutubeLiveRefreshEvent());
    }

    @Override
    public final void onRetryClick() {

    }

    @Override
    public final void onSizeChanged(int i, int i2) {

    }

    @Override
    public final void onPositionChanged(long position) {
        // Sends the first_frame event with the position the player reports.
        AnalyticsReporter.reportNewsEvent(null, article.id, "1", "first_frame", "live_streaming_list", position);
    }

    @Override
    public final void onProgressUpdate(long j, long j2) {
        // Played fraction with two decimals and a US locale, so the separator is always a dot. For
        // example, 30 000 of 120 000 gives 0.25.
        String format = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format((double) (((float) j) * 1.0f / ((float) j2)));
        AnalyticsReporter.reportNewsEvent(null, article.id, "1", "video_progress", "live_streaming_list", j, format);
    }

    @Override
    public final void onPlayEnd() {

    }

    @Override
    public final void onSeek(long j) {

    }
}
