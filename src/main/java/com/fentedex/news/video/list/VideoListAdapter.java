/*
 * Feeds a RecyclerView of videos from the presenter's data list, which the presenter owns and is
 * bound to in the constructor. onCreateViewHolder picks the holder and layout from viewMode and
 * the item type, and binding near the end asks the host fragment to load more. After the
 * RecyclerView is attached, a scroll listener calls handleVisibleVideos in mode 0 on each scroll
 * step and in mode 1 when scrolling stops; each attached view also calls it in mode 1 while
 * autoPlayEnabled is true. Mode 1 picks the first video more than half visible for autoplay
 * handling and reporting.
 */
package com.fentedex.news.video.list;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.news.App;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.fentedex.news.video.contract.VideolistContract;
import com.fentedex.news.video.ui.BaseVideoListFragment;
import com.news.player.util.NetworkUtils;
import com.news.player.widget.BaseVideoView;
import com.transsnet.news.more.common.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class VideoListAdapter extends RecyclerView.Adapter {
    /**
     * Holds no members; it exists only as this static instance.
     */
    public static final Companion Companion = new Companion((byte) 0);
    /**
     * Starts true and is set false by the first mode-1 match; while it stays true, each view
     * attachment reruns mode 1. It must not be null, or onViewAttachedToWindow throws.
     */
    public Boolean autoPlayEnabled;
    private final FragmentActivity activity;
    private final Fragment fragment;
    private final VideolistContract.Presenter presenter;
    private RecyclerView recyclerView;
    /**
     * 1 selects the comments-group and feed layouts; any other value selects the single video item
     * layout for every row.
     */
    public int viewMode;
    /**
     * Cached between calls; if the layout manager is not a LinearLayoutManager, the previous count
     * is reused.
     */
    private int visibleChildCount;

    @Override
    public final int getItemViewType(int i) {
        // In view mode 1, a type of -21 yields a CommentsViewHolder and any other type yields a
        // video holder.
        return ((BaseData) this.presenter.getDatalist().get(i)).getType();
    }

    @Override
    public final int getItemCount() {
        return this.presenter.getDatalist().size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        BaseVideoViewHolder holder;
        if (this.viewMode == 1) {
            if (i == -21) {
                Integer mode = Integer.valueOf(this.viewMode);
                Fragment hostFragment = this.fragment;
                FragmentActivity hostActivity = this.activity;
                View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_comments_group, viewGroup, false);
                Intrinsics.checkExpressionValueIsNotNull((Object) inflate, "LayoutInflater.from(pare…nts_group, parent, false)");
                holder = new CommentsViewHolder(mode, hostActivity, hostFragment, inflate);
            } else {
                // recyclerView is set only in onAttachedToRecyclerView, so creating a video holder
                // before attachment throws a NullPointerException.
                RecyclerView list = this.recyclerView;
                if (list == null) {
                    Intrinsics.throwNpe();
                }
                Integer mode = Integer.valueOf(this.viewMode);
                Fragment hostFragment = this.fragment;
                FragmentActivity hostActivity = this.activity;
                View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video_feed, viewGroup, false);
                Intrinsics.checkExpressionValueIsNotNull((Object) inflate, "LayoutInflater.from(pare…ideo_feed, parent, false)");
                holder = new VideoItemHolder(list, mode, hostActivity, hostFragment, inflate);
            }
        } else {
            RecyclerView list = this.recyclerView;
            if (list == null) {
                Intrinsics.throwNpe();
            }
            Integer mode = Integer.valueOf(this.viewMode);
            FragmentActivity hostActivity = this.activity;
            Fragment hostFragment = this.fragment;
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_video_item, viewGroup, false);
            Intrinsics.checkExpressionValueIsNotNull((Object) inflate, "LayoutInflater.from(pare…ideo_item, parent, false)");
            holder = new VideoItemHolder2(list, mode, hostActivity, hostFragment, inflate);
        }
        return holder;
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        Intrinsics.checkParameterIsNotNull(recyclerView, "recyclerView");
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // A new listener is added on every attachment, so attaching to a second RecyclerView adds
        // a second listener.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(RecyclerView scrolledView, int newState) {
                Intrinsics.checkParameterIsNotNull(scrolledView, "recyclerView");
                super.onScrollStateChanged(scrolledView, newState);
                // 0 is RecyclerView.SCROLL_STATE_IDLE, so mode 1 runs once the list settles.
                if (newState == 0) {
                    VideoListAdapter.this.handleVisibleVideos(scrolledView, 1);
                }
            }

            @Override
            public final void onScrolled(RecyclerView scrolledView, int dx, int dy) {
                Intrinsics.checkParameterIsNotNull(scrolledView, "recyclerView");
                super.onScrolled(scrolledView, dx, dy);
                VideoListAdapter.this.handleVisibleVideos(scrolledView, 0);
            }
        });
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        BaseVideoViewHolder holder = (BaseVideoViewHolder) viewHolder;
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        super.onViewAttachedToWindow((RecyclerView.ViewHolder) holder);
        Boolean enabled = this.autoPlayEnabled;
        if (enabled == null) {
            Intrinsics.throwNpe();
        }
        // Autoplay handling on attach stops once a mode-1 match clears the flag, or when the
        // adapter is not yet attached.
        if (!enabled.booleanValue() || this.recyclerView == null) {
            return;
        }
        handleVisibleVideos(this.recyclerView, 1);
    }

    public VideoListAdapter(Fragment fragment, FragmentActivity fragmentActivity, VideolistContract.Presenter presenter) {
        Intrinsics.checkParameterIsNotNull(fragment, "mFragment");
        Intrinsics.checkParameterIsNotNull(fragmentActivity, "mActivity");
        Intrinsics.checkParameterIsNotNull(presenter, "presenter");
        this.fragment = fragment;
        this.activity = fragmentActivity;
        this.presenter = presenter;
        // The presenter gets this adapter before any bind, so it can post change notifications for
        // the list it owns.
        this.presenter.bindAdapter(this);
        this.autoPlayEnabled = Boolean.valueOf(true);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Example: with 10 items, binding position 8 calls loadMore; with a single item the target
        // is -1, so it never fires.
        BaseVideoViewHolder holder = (BaseVideoViewHolder) viewHolder;
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // load the next page when the second-to-last item is bound
        if (i == getItemCount() - 2 && this.fragment instanceof BaseVideoListFragment) {
            ((BaseVideoListFragment) this.fragment).loadMore();
        }
        holder.bindData(i, this.presenter);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List list) {
        BaseVideoViewHolder holder = (BaseVideoViewHolder) viewHolder;
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        Intrinsics.checkParameterIsNotNull(list, "payloads");
        // Empty payloads fall through to the RecyclerView default, which calls the two-argument
        // onBindViewHolder for a full bind.
        if (list.isEmpty()) {
            super.onBindViewHolder((RecyclerView.ViewHolder) holder, i, list);
        } else {
            // Non-empty payloads request a partial update of the holder.
            holder.bindDataWithPayloads(i, this.presenter, list);
        }
    }

    // mode 0 is used while scrolling, mode 1 when scrolling stops or a view is attached
    public final void handleVisibleVideos(RecyclerView recyclerView, int mode) {
        // Reported as the video id when a holder has no data.
        String noId = null;
        RecyclerView.LayoutManager layoutManager;
        if (recyclerView != null) {
            layoutManager = recyclerView.getLayoutManager();
        } else {
            layoutManager = null;
        }
        if (layoutManager instanceof LinearLayoutManager) {
            // Counts attached children, including ones only partly on screen.
            this.visibleChildCount = ((LinearLayoutManager) layoutManager).getChildCount();
        }
        int childCount = this.visibleChildCount;
        // Children are scanned in layout order, and both modes return at their first match, so at
        // most one video is acted on per call.
        for (int index = 0; index < childCount; index++) {
            Rect rect = new Rect();
            if (recyclerView != null) {
                View childAt = recyclerView.getChildAt(index);
                if (childAt != null) {
                    BaseVideoView videoView = (BaseVideoView) childAt.findViewById(R.id.playView);
                    if (videoView != null) {
                        int height = videoView.getHeight();
                        // The rect is the part of the video view that is on screen. Example: a 600
                        // px video with 250 px visible hides the hint in mode 0 (250 < 300) and is
                        // skipped in mode 1, which needs more than 300.
                        videoView.getLocalVisibleRect(rect);
                        int visibleHeight = rect.height();
                        switch (mode) {
                            case 0:
                                if (visibleHeight < height / 2) {
                                    videoView.hidePlayingHint();
                                    return;
                                }
                                break;
                            case 1:
                                // rect.bottom > 0 requires the visible part to lie below the
                                // view's top edge.
                                if (visibleHeight > height / 2 && rect.bottom > 0) {
                                    boolean wifiConnected = NetworkUtils.isWifiConnected((Context) App.instance);
                                    // The non-wifi autoplay preference defaults to true. When it
                                    // is off and wifi is down, break leaves only the switch, so
                                    // the loop moves on to the next child, which fails the same
                                    // test.
                                    if (!SharedPrefsProvider.getMainPrefs().getBoolean("autoplay_non_wifi", true) && !wifiConnected) {
                                        break;
                                    }
                                    // Cleared before the current-player check, so attach-triggered
                                    // reruns stop even when this video is already playing.
                                    this.autoPlayEnabled = Boolean.valueOf(false);
                                    // Only a video that is not yet the current player is set up: a
                                    // VideoItemHolder2 is told to notify its adapter, and either
                                    // holder type reports an auto_play event named by channelIndex
                                    // (1 recommend, 2 author, 3 tab); other values report nothing.
                                    if (!videoView.isCurrentPlayer()) {
                                        View child = recyclerView.getChildAt(index);
                                        if (child != null) {
                                            RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(child);
                                            if (childViewHolder instanceof VideoItemHolder2) {
                                                VideoItemHolder2 videoHolder = (VideoItemHolder2) childViewHolder;
                                                videoHolder.notifyAdapterChanged();
                                                Integer listType = videoHolder.channelIndex;
                                                if (listType != null && listType.intValue() == 1) {
                                                    String channelId = videoHolder.channelId;
                                                    ListVideo video = (ListVideo) videoHolder.data;
                                                    AnalyticsReporter.reportNewsEvent(channelId, video != null ? video.id : noId, "1", "auto_play", "video_recommend_list");
                                                } else if (listType != null && listType.intValue() == 2) {
                                                    String channelId = videoHolder.channelId;
                                                    ListVideo video = (ListVideo) videoHolder.data;
                                                    AnalyticsReporter.reportNewsEvent(channelId, video != null ? video.id : noId, "1", "auto_play", "video_author_list");
                                                } else if (listType != null && listType.intValue() == 3) {
                                                    String channelId = videoHolder.channelId;
                                                    ListVideo video = (ListVideo) videoHolder.data;
                                                    AnalyticsReporter.reportNewsEvent(channelId, video != null ? video.id : noId, "1", "auto_play", "video_tab_list");
                                                }
                                            } else if (childViewHolder instanceof VideoItemHolder) {
                                                VideoItemHolder feedHolder = (VideoItemHolder) childViewHolder;
                                                Integer listType = feedHolder.channelIndex;
                                                if (listType != null && listType.intValue() == 1) {
                                                    String channelId = feedHolder.channelId;
                                                    ListVideo video = (ListVideo) feedHolder.data;
                                                    AnalyticsReporter.reportNewsEvent(channelId, video != null ? video.id : noId, "1", "auto_play", "video_recommend_list");
                                                } else if (listType != null && listType.intValue() == 2) {
                                                    String channelId = feedHolder.channelId;
                                                    ListVideo video = (ListVideo) feedHolder.data;
                                                    AnalyticsReporter.reportNewsEvent(channelId, video != null ? video.id : noId, "1", "auto_play", "video_author_list");
                                                } else if (listType != null && listType.intValue() == 3) {
                                                    String channelId = feedHolder.channelId;
                                                    ListVideo video = (ListVideo) feedHolder.data;
                                                    AnalyticsReporter.reportNewsEvent(channelId, video != null ? video.id : noId, "1", "auto_play", "video_tab_list");
                                                }
                                            }
                                        }
                                    }
                                    // Runs for the matched video whether or not it was already the
                                    // current player, then ends the scan.
                                    videoView.hideOverlays();
                                    return;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The byte argument is ignored; it only lets the static field call the private
         * constructor.
         */
        public Companion(byte b) {
            this();
        }
    }
}
