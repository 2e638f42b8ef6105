package com.fentedex.news.video.ui;

import android.os.Bundle;

import com.fentedex.news.data.ListVideo;
import com.fentedex.news.video.list.VideoListAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * The list under RelatedVideoActivity's header: the video itself, its comments row, then related
 * videos and, on load-more, the "for you" channel. A video given with its publisher shows at
 * once; one given by id alone is loaded first, and the header follows through updateHeader.
 */
public final class RelatedVideoListFragment extends BaseVideoListFragment {
    public static final Companion Companion = new Companion();
    private static final String ARG_VIDEO = "ARG_VIDEO";
    private ListVideo video;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            video = getArguments().getParcelable(ARG_VIDEO);
        }
    }

    @Override
    protected void loadData() {
        if (video == null) {
            return;
        }
        if (video.publisher == null) {
            mPresenter.openFromPush(video);
        } else {
            mPresenter.videoAddFirst(video);
            mPresenter.loadVideoComments(video.topicId);
            mPresenter.loadRelatedVideo(video.id);
        }
    }

    @Override
    public void loadMore() {
        mPresenter.relatedListLoadMore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadData();
    }

    @Override
    public void childInitView() {
        VideoListAdapter videoListAdapter = getVideoListAdapter();
        if (videoListAdapter != null) {
            // viewMode 1: the video with its comments row, then related videos.
            videoListAdapter.viewMode = 1;
        }
    }

    @Override
    public void updateHeader(ListVideo video) {
        this.video = video;
        if (getActivity() instanceof RelatedVideoActivity) {
            ((RelatedVideoActivity) getActivity()).bindVideo(video);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public static RelatedVideoListFragment createFragment(ListVideo video) {
            RelatedVideoListFragment fragment = new RelatedVideoListFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable(ARG_VIDEO, video);
            fragment.setArguments(bundle);
            return fragment;
        }

        public static RelatedVideoListFragment newInstance(String videoId) {
            ListVideo video = new ListVideo();
            video.id = videoId;
            return createFragment(video);
        }
    }
}
