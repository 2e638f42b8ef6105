package com.fentedex.news.video.list;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentedex.news.video.contract.VideolistContract;

import java.util.Collections;
import java.util.List;

/**
 * A row of VideoListAdapter: finds its views on its first bind (after the subclass's own fields
 * are set), then binds the presenter's item at its position. channelIndex tells which list it is
 * in (1 recommended, 2 author, 3 tab).
 */
public abstract class BaseVideoViewHolder<T> extends RecyclerView.ViewHolder {
    public T data;
    public Integer channelIndex;
    public String channelId;
    public final FragmentActivity activity;
    public final Fragment fragment;
    private boolean viewsFound;

    public BaseVideoViewHolder(Integer channelIndex, FragmentActivity activity, Fragment fragment, View itemView) {
        super(itemView);
        this.channelIndex = channelIndex;
        this.activity = activity;
        this.fragment = fragment;
    }

    protected abstract void initItemView(View itemView);

    protected abstract void bindItem(int position, VideolistContract.Presenter presenter, List<? extends Object> payloads);

    public final void bindData(int position, VideolistContract.Presenter presenter) {
        bindDataWithPayloads(position, presenter, Collections.emptyList());
    }

    @SuppressWarnings("unchecked")
    public final void bindDataWithPayloads(int position, VideolistContract.Presenter presenter, List<? extends Object> payloads) {
        if (!viewsFound) {
            viewsFound = true;
            initItemView(itemView);
        }
        data = (T) presenter.getDatalist().get(position);
        channelId = presenter.getChannelId();
        bindItem(position, presenter, payloads);
    }
}
