/*
 * RecyclerView adapter that shows listening channels as rows with an icon and a display name, and
 * opens a channel screen when a row is tapped. The public channels list is the data source.
 * Binding goes through ArticleViewHolder2.onPositionChanged, which the inner holder overrides to
 * read the channel at that position. Each holder is tagged with the source page passed in, and
 * opening a channel also reports a click event to analytics.
 */
package com.fentedex.news.listening;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.listening.activity.ListenChannelActivity;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.viewholder.ArticleViewHolder2;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

public final class ListeningChannelAdapter extends RecyclerView.Adapter {

    private String sourcePage;
    private Activity activity;
    private Fragment fragment;
    /**
     * Read at bind time, so the caller must notify the adapter after changing it for the rows to
     * refresh.
     */
    public List<ListeningChannel> channels = new ArrayList<>();

    /**
     * Every holder comes from onCreateViewHolder, so the cast holds; the real binding happens in
     * ChannelViewHolder.onPositionChanged.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ArticleViewHolder2) holder).onPositionChanged(position);
    }

    public ListeningChannelAdapter(Fragment fragment, Activity activity, String sourcePage) {
        this.activity = activity;
        this.fragment = fragment;
        this.sourcePage = sourcePage;
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent is still
        // passed so that the layout's params are kept.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_listening_channel, parent, false);
        return new ChannelViewHolder(activity, fragment, itemView);
    }

    final class ChannelViewHolder extends ArticleViewHolder2 {

        private ImageView icon;
        private TextView nameView;

        ChannelViewHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
            super(activity, fragment, itemView);
            // Tags the holder with the page this list is shown on.
            channelId = sourcePage;
        }

        @Override
        public void initView(@NonNull View view) {
            icon = view.findViewById(R.id.listening_channel_icon_view);
            nameView = view.findViewById(R.id.listening_channel_name_view);
        }

        @Override
        public void bindPayloads(List payloads) {

        }

        @Override
        public void onPositionChanged(int position) {
            super.onPositionChanged(position);

            ListeningChannel channel = channels.get(position);
            if (channel != null) {
                String iconUrl = channel.iconUrl;
                ImageLoadUtils.loadImage(icon.getContext(), iconUrl, icon, R.drawable.ic_follow_default, R.drawable.ic_follow_default);
                
                nameView.setText(channel.displayName);
            }

            // Set on every bind because holders are recycled; a listener built earlier would still
            // point at the channel from a previous position.
            itemView.setOnClickListener(new ChannelClickListener(this, channel));
        }

        /**
         * Does nothing for a null channel, which can arrive here when the list held a null entry
         * at bind time.
         */
        final void openChannel(ListeningChannel channel) {
            if (channel != null) {
                activity.startActivity(new Intent(activity, ListenChannelActivity.class)
                        .putExtra("EXTRA_KEY_LISTEN_CHANNEL_NAME", channel.name)
                        .putExtra("EXTRA_KEY_LISTEN_CHANNEL_DISPLAY_NAME", channel.displayName));

                // Sent after the activity is started; for a channel named news the event label is
                // listen_list_news.
                AnalyticsReporter.reportNewsEvent(null, null, "button_click", "listen_list_" + channel.name);
            }
        }

        @Override
        public void refresh() {

        }
    }
}
