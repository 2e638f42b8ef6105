/*
 * View holder for a listening-channel row: initView caches the RecyclerView from the item layout,
 * and refresh, which needs that cached view, attaches a new ListeningChannelAdapter and loads the
 * bound data's channels into it.
 */
package com.fentedex.news.listening.widget;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentedex.news.listening.ChannelListData;
import com.fentedex.news.listening.ListeningChannel;
import com.fentedex.news.listening.ListeningChannelAdapter;
import com.fentedex.news.viewholder.ArticleViewHolder2;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class ListeningChannelView extends ArticleViewHolder2<ChannelListData> {

    private RecyclerView recyclerView;

    public ListeningChannelView(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull
            View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    public final void initView(@NonNull View view) {
        recyclerView = view.findViewById(R.id.listening_channel_recycler_view);
    }

    @Override
    public final void refresh() {
        // Builds a fresh adapter on every refresh from the inherited fragment, activity and
        // channelId fields.
        ListeningChannelAdapter mAdapter = new ListeningChannelAdapter(fragment, activity, channelId);
        recyclerView.setAdapter(mAdapter);
        List<ListeningChannel> channels = data.channels;
        // Channels are copied only when the adapter exposes a list; its existing contents are
        // replaced rather than appended to.
        if (mAdapter.channels != null) {
            mAdapter.channels.clear();
            mAdapter.channels.addAll(channels);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Partial updates are ignored, so only a full refresh changes this row.
     */
    @Override
    public final void bindPayloads(List payloads) {
    }
}
