/*
 * Drives a full-screen, one-item-per-page video feed in a RecyclerView. A PagerSnapHelper settles
 * scrolling on one page. When scrolling stops on a new page, playSnappedVideo stops the previous
 * VskitVideoHolder's player, reports its analytics and starts the snapped one. Playback is gated
 * on the last known network status, which is kept current by a registered connectivity receiver
 * that can raise no-network or WiFi-lost dialogs. The list always ends with one loading footer,
 * and paging is requested through LoadMoreListener when few items remain. Views shift from one
 * video to the next through the shared currentView, currentVideoTag and dialog fields.
 */
package com.fentedex.news.vskit.adapter;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentedex.common.widget.CommonDialogFragment;
import com.fentedex.news.App;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.util2.TimeUtils2;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.fentedex.news.vskit.activity.TipPopupTouchInterceptor;
import com.fentedex.news.vskit.activity.VskitDetailsActivity;
import com.news.player.vskit.VideoPlayerController;
import com.netease.plugin.webcontainer.utils.Tools;
import com.transsnet.news.more.common.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class VskitAdapter extends RecyclerView.Adapter {
    public VskitDetailsActivity activity;
    private RecyclerView recyclerView;
    /**
     * The page view whose video is playing or was last started; getCurrentPlayer resolves its
     * holder.
     */
    private View currentView;
    private RecyclerView.LayoutManager layoutManager;
    private PagerSnapHelper snapHelper = new PagerSnapHelper();
    @Nullable
    private LoadMoreListener loadMoreListener;
    public List<ListVideo> videos;
    /**
     * Video holders seen in binding, held weakly so recycled holders can still be collected;
     * duplicates are skipped by identity.
     */
    public ArrayList<WeakReference<VskitVideoHolder>> playerHolders = new ArrayList<>();
    /**
     * Static, so a user's choice to play on mobile data or continue after losing WiFi lasts for
     * the process and is shared by all adapter instances.
     */
    static boolean nonWifiConfirmed;
    static boolean wifiLostConfirmed;
    public NetworkChangeReceiver networkReceiver;
    /**
     * Last network status read from Tools.getNetStatus; null means no network. Set on attach and
     * updated by NetworkChangeReceiver.
     */
    private String netStatus;
    /**
     * Only one dialog is kept; each new dialog dismisses the previous one first.
     */
    CommonDialogFragment dialog;
    /**
     * Tag of the current page view; a scroll that settles on a view with the same tag does not
     * restart playback.
     */
    private String currentVideoTag;

    public VskitAdapter(ArrayList<ListVideo> videos, VskitDetailsActivity activity, LoadMoreListener loadMoreListener) {
        super();
        this.videos = videos;
        this.activity = activity;
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public final int getItemCount() {
        // One extra item is the loading footer. A null list yields 0 with no footer.
        int itemCount = videos == null ? 0 : videos.size() + 1;
        // Called often by RecyclerView, so the paging request also runs from here. Example: 3
        // videos give 4 items, which is under 5, so loadMore(false) fires unless
        // TimeUtils2.isRapidRepeat() reports a repeat.
        if (itemCount < 5 && (!TimeUtils2.isRapidRepeat()) && loadMoreListener != null) {
            loadMoreListener.loadMore(false);
        }
        return itemCount;
    }

    @Override
    public final int getItemViewType(int position) {
        // Only the last position is type 1, the footer. Example: 10 videos give 11 items, so
        // position 10 is the footer and 0–9 are videos.
        return position == getItemCount() - 1 ? 1 : 0;
    }

    @Override
    public final void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The layout manager must already be set on the RecyclerView; findSnapView and getPosition
        // below rely on it.
        layoutManager = recyclerView.getLayoutManager();

        super.onAttachedToRecyclerView(this.recyclerView);
        netStatus = Tools.getNetStatus(activity);

        // Snapping makes each fling stop on exactly one page.
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                View snapView = snapHelper.findSnapView(layoutManager);
                int position = recyclerView.getChildAdapterPosition(snapView);
                // Work is done only when scrolling stops, not during drags or settling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Loads more once the snapped page is within the last four items. Example: 21
                    // items means pages 17–20 trigger it. The flag is true when the user settled
                    // back on the page already playing.
                    if (position > getItemCount() - 5) {
                        if (loadMoreListener != null && !TimeUtils2.isRapidRepeat()) {
                            loadMoreListener.loadMore(snapView == VskitAdapter.this.currentView);
                        }
                    }

                    String tag = (String) snapView.getTag();
                    // Settling on the same video again (same tag) leaves its playback running.
                    if (TextUtils.equals(tag, currentVideoTag)) {
                        return;
                    }
                    // tip dialog1
                    geckotip(activity);
                    playSnappedVideo();
                }
            }
        });

        if (videos != null&&!videos.isEmpty()) {
            // The first video is started after layout, through a double post, since no snap view
            // exists yet during attach.
            recyclerView.post(new SnapPostRunnable(this, recyclerView));
        }

        // The receiver object is created once and reused, but it is registered with the activity
        // on each attach.
        if (networkReceiver == null) {
            networkReceiver = new NetworkChangeReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        activity.registerReceiver(networkReceiver, intentFilter);
    }

    private void geckotip(VskitDetailsActivity activity) {
        // Shows the double-tap-like tip only once: the first tip's flag must already be false and
        // the second's still true (both default to true). The second flag is cleared before
        // showing, so the tip never appears again.
        if (!SharedPrefsProvider.getMainPrefs().getBoolean("vskit_tip_1", true) && SharedPrefsProvider.getMainPrefs().getBoolean("vskit_tip_2", true)) {
            SharedPrefsProvider.getMainPrefs().edit().putBoolean("vskit_tip_2", false).apply();
            View popupView = LayoutInflater.from(activity).inflate(R.layout.dialog_fragment_tip1, null, false);
            TextView view = popupView.findViewById(R.id.tvb);
            view.setText(App.instance.getString(R.string.double_tap_like));
            // -2 is WRAP_CONTENT for both width and height.
            activity.popupWindow = new PopupWindow(popupView, -2, -2);
            activity.popupWindow.setTouchInterceptor(new TipPopupTouchInterceptor(activity));
            activity.popupWindow.showAtLocation(activity.recyclerView, Gravity.CENTER, 0, 0);
        }
    }

    public final void playSnappedVideo() {
        View view = snapHelper.findSnapView(layoutManager);
        // Nothing is snapped (empty list or no layout yet) or the view has no position, so nothing
        // changes.
        if (view == null) return;
        int position = layoutManager.getPosition(view);
        if (position < 0) return;

        // Stops the outgoing video before switching. It reports progress and, if it was still
        // buffering, the rebuffer count, then rewinds, pauses and stops the player.
        if (currentView != null) {
            VskitVideoHolder holder = getCurrentPlayer();
            if (holder != null) {
                holder.reportProgress();
                if (holder.isBuffering) {
                    AnalyticsReporter.reportNewsEvent(null, holder.video.id, "1",
                            "vskit_buffering_times",
                            "vskit_detail", 0L, "" + holder.rebufferCount);
                }

                holder.playPosition = 0;
                holder.pauseIcon.setVisibility(View.GONE);
                VideoPlayerController player = holder.player;
                if (player.player != null) {
                    player.player.seekToDefaultPosition();
                    player.pause();
                    player.player.stop(false);
                }
                holder.updateLoading();
                holder.cancelAnimation();
            }
        }

        // currentView and the tag are updated before the network check, so even a blocked start
        // marks this page as current.
        currentView = view;
        String currentVideoTag = (String) currentView.getTag();
        this.currentVideoTag = currentVideoTag;

        // No network: the no-network dialog is shown and nothing starts.
        if (netStatus == null) {
            showNoNetDialog();
            return;
        }

        // Plays when autoplay on non-WiFi is allowed (default true), the user already confirmed
        // mobile playback, or the status is exactly "WIFI".
        if (SharedPrefsProvider.getMainPrefs().getBoolean("autoplay_non_wifi", true) || nonWifiConfirmed
                || "WIFI".equals(netStatus)) {
            VskitVideoHolder holder = getCurrentPlayer();
            if (holder != null) {
                holder.rebufferCount = 0;
                AnalyticsReporter.reportNewsEvent(holder.video.id, "1", "03", "vskit_detail");
                // The share icon pulse is built once per holder. It scales between 1 and 0.8 and
                // back forever, 440 ms each way, beginning 7 s after start.
                if (holder.shareAnimator == null) {
                    holder.shareAnimator = ValueAnimator.ofFloat(1, 0.8f);
                    holder.shareAnimator.setRepeatMode(ValueAnimator.REVERSE);
                    holder.shareAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    holder.shareAnimator.setDuration(440).setInterpolator(new AccelerateDecelerateInterpolator());
                    holder.shareAnimator.addListener(new ShareIconAnimatorListener(holder));
                    holder.shareAnimator.addUpdateListener(new ShareIconScaleListener(holder));
                    holder.shareAnimator.setStartDelay(7000);
                }
                if (!holder.shareAnimator.isStarted()) {
                    holder.shareAnimator.start();
                }
                holder.updateLoading();
                holder.startTime = System.currentTimeMillis();
                VideoPlayerController player = holder.player;
                // The progress tracker is attached before playback is resumed, so it follows the
                // player from the start.
                player.progressTracker.attach(player.player, player.listener);
                if (player.player != null) {
                    player.player.seekToDefaultPosition();
                    player.player.setPlayWhenReady(true);
                }
                // state 1: player is idle and needs to be prepared again
                if (player.player != null && player.getPlaybackState() == 1) {
                    // prepare with reset flags rebuilds the player from the stored mediaSource
                    // from its default position.
                    player.player.prepare(player.mediaSource, true, true);
                }
                holder.player.keepScreenOn();
            }
        } else {
            // Mobile data without consent: the current player is paused and a continue-or-pause
            // dialog is shown.
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }
            VskitVideoHolder holder = getCurrentPlayer();
            if (holder != null) {
                holder.player.pause();
            }
            CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
            builder.titleContent = activity.getResources().getString(R.string.vskit_non_wifi);
            builder.commonOnClickListener = new CommonDialogFragment.Builder.OnClickListener() {
            };
            dialog = builder.setShowClose(false, null).setNegativeButton(activity.getResources().getString(R.string.vskit_pause), new CommonDialogFragment.Builder.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface) {
                    super.onClick(dialogInterface);
                    dialog.dismissAllowingStateLoss();
                    VskitVideoHolder currentPlayer = getCurrentPlayer();
                    if (currentPlayer != null) {
                        currentPlayer.resumePlayback();
                    }
                }
            }).setPositiveButton(activity.getResources().getString(R.string.vskit_continue), new CommonDialogFragment.Builder.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface) {
                    super.onClick(dialogInterface);
                    dialog.dismissAllowingStateLoss();
                    // After consent, playSnappedVideo runs again. It passes the gate this time,
                    // first running the stop sequence on the same holder and then starting it from
                    // the default position.
                    nonWifiConfirmed = true;
                    playSnappedVideo();
                }
            }).show(activity.getSupportFragmentManager());

        }
    }

    @Nullable
    public final VskitVideoHolder getCurrentPlayer() {
        // Null when nothing has played yet or the current view is the footer.
        if (currentView == null) return null;
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(currentView);
        return holder instanceof VskitVideoHolder ? (VskitVideoHolder) holder : null;
    }

    private void showNoNetDialog() {
        // Does nothing before any page has become current.
        if (currentView == null) return;
        VskitVideoHolder holder = getCurrentPlayer();
        if (holder != null) {
            holder.resumePlayback();
        }
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        builder.titleContent = activity.getResources().getString(R.string.vskit_non_net);
        builder.commonOnClickListener = new CommonDialogFragment.Builder.OnClickListener() {
        };
        dialog = builder.setShowClose(false, null).setNegativeButton(activity.getResources().getString(com.netease.caipiao.dcsdk.R.string.cancel), new CommonDialogFragment.Builder.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface) {
                super.onClick(dialogInterface);
                dialog.dismissAllowingStateLoss();
            }
        }).setPositiveButton(activity.getResources().getString(R.string.retry), new CommonDialogFragment.Builder.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface) {
                super.onClick(dialogInterface);
                dialog.dismissAllowingStateLoss();
                VskitVideoHolder currentPlayer = getCurrentPlayer();
                if (currentPlayer != null) {
                    currentPlayer.pausePlayback();
                }
            }
        }).show(activity.getSupportFragmentManager());

    }

    @Override
    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 inflates a video page; any other type inflates the loading footer.
        return viewType == 0
                ? new VskitVideoHolder(activity, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vskit, parent, false))
                : new DetailsAdapter(activity, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vskit_loading, parent, false));
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VskitBaseViewHolder holder1 = (VskitBaseViewHolder) holder;
        // Footer and video holders alike get the whole list and their position.
        holder1.bindVideos(videos, position);

        if (holder1 instanceof VskitVideoHolder) {
            boolean found = false;
            // Linear identity scan, so each holder is registered once however often it is rebound.
            for (WeakReference<VskitVideoHolder> videoHolder : playerHolders) {
                if (videoHolder.get() == holder1) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                playerHolders.add(new WeakReference<>((VskitVideoHolder) holder1));
            }
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        VskitBaseViewHolder holder1 = (VskitBaseViewHolder) holder;
        // With no payloads, the base class falls back to the full two-argument bind; otherwise
        // only the payload changes are applied.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder1, position, payloads);
        } else {
            holder1.bindPayloads(payloads);
        }
    }

    public interface LoadMoreListener {
        /**
         * isCurrentView is true when a scroll settled on the already-playing page, and false for
         * calls made from getItemCount.
         */
        void loadMore(boolean isCurrentView);
    }

    public final class NetworkChangeReceiver extends BroadcastReceiver {

        NetworkChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            String netStatus = Tools.getNetStatus(context);
            if (netStatus == null) {
                showNoNetDialog();
            } else if (TextUtils.equals(netStatus, "MOBILE")) {
                if (SharedPrefsProvider.getMainPrefs().getBoolean("autoplay_non_wifi", true) || wifiLostConfirmed
                        || !"WIFI".equals(VskitAdapter.this.netStatus)) {
                } else {
                    if (VskitAdapter.this.currentView != null) {
                        VskitVideoHolder holder = getCurrentPlayer();
                        if (holder != null) {
                            holder.resumePlayback();
                        }
                        if (dialog != null) {
                            dialog.dismissAllowingStateLoss();
                        }
                        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
                        builder.titleContent = activity.getResources().getString(R.string.vskit_wifi_disconnected);
                        builder.commonOnClickListener = new CommonDialogFragment.Builder.OnClickListener() {
                        };
                        dialog = builder.setShowClose(false, null).setNegativeButton(activity.getResources().getString(R.string.vskit_pause), new CommonDialogFragment.Builder.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface) {
                                super.onClick(dialogInterface);
                                dialog.dismissAllowingStateLoss();
                            }
                        }).setPositiveButton(activity.getResources().getString(R.string.vskit_continue), new CommonDialogFragment.Builder.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface) {
                                super.onClick(dialogInterface);
                                dialog.dismissAllowingStateLoss();
                                // Remembered process-wide, so later WiFi-to-mobile switches raise
                                // no dialog.
                                wifiLostConfirmed = true;
                                VskitVideoHolder currentPlayer = getCurrentPlayer();
                                if (currentPlayer != null) {
                                    currentPlayer.pausePlayback();
                                }
                            }
                        }).show(activity.getSupportFragmentManager());
                    }

                }
            } else if (TextUtils.equals(netStatus, "WIFI")) {
            }
            // Stored last so the check above sees the old status; the next playSnappedVideo uses
            // this value.
            VskitAdapter.this.netStatus = netStatus;
        }
    }
}
