/*
 * Click handler that forwards a tap on a channel row to the row's holder, which opens the channel
 * the listener was built with.
 */
package com.fentedex.news.listening;

import android.view.View;

final class ChannelClickListener implements View.OnClickListener {

    private final ListeningChannelAdapter.ChannelViewHolder holder;
    private final ListeningChannel channel;

    ChannelClickListener(ListeningChannelAdapter.ChannelViewHolder channelViewHolder, ListeningChannel channel) {
        this.holder = channelViewHolder;
        this.channel = channel;
    }

    @Override
    public void onClick(View view) {
        holder.openChannel(channel);
    }
}
