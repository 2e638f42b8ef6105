/*
 * One channel tab of the video list. loadData refreshes the presenter for the channel id from the
 * arguments. A data observer turns the adapter's auto-play on whenever the list data changes. The
 * regist flag records whether that observer is registered, so registration happens at most once.
 * When the tab is hidden, setUserVisibleHint or the parent VideosFragment unregisters the observer
 * through autoPlayFirst. When the tab is shown again, autoPlayFirst registers the observer again
 * and auto-plays.
 */
package com.fentedex.news.video.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.fentedex.news.AppResources;
import com.fentedex.news.video.list.VideoListAdapter;
import com.fentedex.news.video.presenter.VideolistPresenter;
import com.news.player.core.PlayerManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import kotlin.jvm.internal.Intrinsics;

public final class TabVideoListFragment extends BaseVideoListFragment {
    public static final Companion Companion = new Companion((byte) 0);
    /**
     * True while adapterDataObserver is registered with the adapter; RecyclerView's observable
     * throws if the same observer is registered twice.
     */
    private Boolean regist = false;
    private final RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public final void onChanged() {
            super.onChanged();
            VideoListAdapter videoListAdapter = getVideoListAdapter();
            if (videoListAdapter != null) {
                // Runs after a full data change such as a refresh, turning auto-play back on in
                // the adapter.
                videoListAdapter.autoPlayEnabled = true;
            }
        }
    };

    public final RecyclerView.AdapterDataObserver getAdapterDataObserver() {
        return this.adapterDataObserver;
    }

    @Override
    protected final void loadData() {
        VideolistPresenter videolistPresenter = this.mPresenter;
        String channelId = getChannelId();
        // getChannelId is expected to be non-null; a tab created without a channel id throws here
        // before any request is made.
        if (channelId == null) {
            Intrinsics.throwNpe();
        }
        videolistPresenter.refresh(channelId);
        VideoListAdapter videoListAdapter = getVideoListAdapter();
        if (videoListAdapter != null) {
            Boolean bool = this.regist;
            if (bool == null) {
                Intrinsics.throwNpe();
            }
            if (!bool) {
                videoListAdapter.registerAdapterDataObserver(this.adapterDataObserver);
                this.regist = true;
            }
        }
    }

    @Override
    public final void childInitView() {
        ((SmartRefreshLayout) getView().findViewById(AppResources.ResourceIds.smartRefreshLayout)).setEnableRefresh(true);
        VideoListAdapter videoListAdapter = getVideoListAdapter();
        if (videoListAdapter != null) {
            videoListAdapter.viewMode = 3;
        }
    }

    @Override
    public final void setUserVisibleHint(boolean z) {
        super.setUserVisibleHint(z);
        // Stops the shared player when the tab becomes invisible, before the observer is
        // unregistered.
        if (!z) {
            PlayerManager videoPlayer = PlayerManager.peekInstance();
            if (videoPlayer != null) {
                videoPlayer.stop();
            }
        }
        autoPlayFirst(z);
    }

    public final void autoPlayFirst(boolean z) {
        VideoListAdapter videoListAdapter;
        if (!z) {
            VideoListAdapter videoListAdapter2 = getVideoListAdapter();
            if (videoListAdapter2 != null) {
                Boolean bool = this.regist;
                if (bool == null) {
                    Intrinsics.throwNpe();
                }
                if (bool) {
                    // Observable.unregisterObserver throws IllegalStateException for an observer
                    // it does not hold; that case is swallowed and the flag is reset either way.
                    try {
                        videoListAdapter2.unregisterAdapterDataObserver(this.adapterDataObserver);
                    } catch (IllegalStateException unused) {
                    }
                    this.regist = false;
                }
            }
        } else {
            VideoListAdapter videoListAdapter3 = getVideoListAdapter();
            if (videoListAdapter3 != null) {
                Boolean bool2 = this.regist;
                if (bool2 == null) {
                    Intrinsics.throwNpe();
                }
                if (!bool2) {
                    videoListAdapter3.registerAdapterDataObserver(this.adapterDataObserver);
                    this.regist = true;
                }
                // Auto-play over the visible rows is tried only when the list already has items;
                // an empty list just gets the observer registered.
                if (videoListAdapter3.getItemCount() > 0 && (videoListAdapter = getVideoListAdapter()) != null) {
                    videoListAdapter.handleVisibleVideos((RecyclerView) getView().findViewById(AppResources.ResourceIds.ry), 1);
                }
            }
        }
    }

    @Override
    public final void onHiddenChanged(boolean z) {
        super.onHiddenChanged(z);
    }

    public static final TabVideoListFragment newInstance(String str) {
        return Companion.create(str);
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }

        public static TabVideoListFragment create(String str) {
            // Throws on a null channel id; the id is stored under ARG_CHANNEL_ID for later lookup.
            Intrinsics.checkParameterIsNotNull(str, "channelId");
            TabVideoListFragment tabVideoListFragment = new TabVideoListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("ARG_CHANNEL_ID", str);
            tabVideoListFragment.setArguments(bundle);
            return tabVideoListFragment;
        }
    }
}
