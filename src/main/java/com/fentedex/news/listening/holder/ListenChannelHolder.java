/*
 * Shows a listening channel as an icon and a name, and opens that channel's page when the row is
 * tapped. bind fills the views and attaches a ChannelClickListener bound to the current channel;
 * the listener calls back into openChannel, which starts the channel activity and sends an
 * analytics event.
 */
package com.fentedex.news.listening.holder;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.BaseData;
import com.fentedex.news.listening.ListeningChannel;
import com.fentedex.news.listening.activity.ListenChannelActivity;
import com.fentedex.news.util2.ImageLoadUtils;
import com.transsnet.news.more.common.R;

public final class ListenChannelHolder extends BaseHolder {

    private AppCompatImageView icon;
    private TextView name;

    public ListenChannelHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    protected final void initViews(View itemView) {
        icon = itemView.findViewById(R.id.iv_channel_icon);
        name = itemView.findViewById(R.id.tv_chanel_name);
    }

    @Override
    public final void bind(BaseData data) {
        // Any other data type hides the row.
        if (data instanceof ListeningChannel) {
            final ListeningChannel channel = (ListeningChannel) data;
            // The same default drawable is passed for both the placeholder and the error image.
            ImageLoadUtils.loadImage(icon.getContext(), channel.iconUrl, icon,
                    R.drawable.ic_follow_default, R.drawable.ic_follow_default);
            name.setText(channel.displayName);
            // A new listener is attached on each bind so a recycled row opens the channel it now
            // shows, not an earlier one.
            itemView.setOnClickListener(new ChannelClickListener(this, channel));
            itemView.setVisibility(View.VISIBLE);
        } else {
            itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Passes both the channel's internal name and its display name to the activity; the report
     * uses the internal name as fromType and the display name as progress.
     */
    final void openChannel(ListeningChannel channel) {
        // open activity
        activity.startActivity(new Intent(activity, ListenChannelActivity.class)
                .putExtra("EXTRA_KEY_LISTEN_CHANNEL_NAME", channel.name)
                .putExtra("EXTRA_KEY_LISTEN_CHANNEL_DISPLAY_NAME", channel.displayName)
        );

        ReportEvent.ReportEventBuilder reportBuilder = new ReportEvent.ReportEventBuilder();
        reportBuilder.fromType = channel.name;
        reportBuilder.progress = channel.displayName;
        reportBuilder.action = "button_click";
        reportBuilder.referrer = "listen_news";
        AnalyticsReporter.reportEvent(reportBuilder.build());
    }
}
