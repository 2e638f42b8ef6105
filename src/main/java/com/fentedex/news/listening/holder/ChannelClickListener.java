/*
 * Click listener for one channel row: it keeps the holder and the channel it was created for, and
 * forwards the click to the holder's openChannel with that channel.
 */
package com.fentedex.news.listening.holder;

import android.view.View;

import com.fentedex.news.listening.ListeningChannel;

final class ChannelClickListener implements View.OnClickListener {

    private final ListenChannelHolder holder;
    private final ListeningChannel channel;

    ChannelClickListener(ListenChannelHolder holder, ListeningChannel channel) {
        this.holder = holder;
        this.channel = channel;
    }

    @Override
    public final void onClick(View v) {
        holder.openChannel(channel);
    }
}
