/*
 * Lists one podcast author's audio items, taking the count and the items from the presenter. The
 * presenter is handed this adapter when the adapter is built. Every row uses the same holder
 * layout. Binding clears the recycled text and fills title, sequence number, play count, duration,
 * post date and file size. It highlights the row whose id matches the player's current article and
 * reports an exposure event for the item.
 */
package com.fentedex.news.listening.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.listening.ListeningPlayer;
import com.fentedex.news.listening.player.PlayerServiceManager;
import com.fentedex.news.listening.util.AudioUtils;
import com.fentedex.news.listening.contract.PodcastAuthorContract;
import com.fentedex.news.listening.holder.PodcastHolder;
import com.fentedex.news.util2.TextFormatter;
import com.transsnet.news.more.common.R;

public final class PodcastAudioAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private Fragment fragment;
    private PodcastAuthorContract.Presenter presenter;

    public PodcastAudioAdapter(Activity activity, Fragment fragment, PodcastAuthorContract.Presenter presenter) {
        this.activity = activity;
        this.fragment = fragment;
        this.presenter = presenter;
        // Registers this adapter with the presenter at construction, so the presenter holds a
        // reference to it from then on.
        this.presenter.bindAdapter(this);
    }

    @Override
    public final int getItemCount() {
        return presenter.getItemCount();
    }

    @Override
    public final int getItemViewType(int position) {
        // Delegates to the base class, so all rows share one view type and the single holder
        // layout created below.
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Activity act = activity;
        return new PodcastHolder(act, fragment,
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_podcast_audio,
                        parent, false));
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PodcastHolder viewHolder = (PodcastHolder) holder;
        PodcastAuthorContract.Presenter presenter = this.presenter;
        // Blanks the recycled fields first, so no text from the item this holder showed before
        // remains while the new values are set.
        viewHolder.sq.setText("");
        viewHolder.title.setText("");
        viewHolder.playNum.setText("");
        viewHolder.duration.setText("");
        viewHolder.size.setText("'");
        viewHolder.listeningIcon.setVisibility(View.INVISIBLE);
        viewHolder.itemView.setVisibility(View.VISIBLE);
        // Stores the presenter and the current item on the holder; the remaining steps read the
        // item back through viewHolder.audio.
        viewHolder.presenter = presenter;
        viewHolder.audio = presenter.getItem(position);
        viewHolder.title.setText(viewHolder.audio.title);
        // Sort type 1 counts up from the top, otherwise count down from the total
        if (presenter.getSortType() == 1) {
            // Position 0 shows 1, position 4 shows 5.
            viewHolder.sq.setText(String.valueOf(position + 1));
        } else {
            // With a total of 20, position 0 shows 20 and position 19 shows 1.
            viewHolder.sq.setText(String.valueOf(presenter.getTotalNum() - position));
        }
        // With no player, no row is highlighted. TextUtils.equals also treats two null ids as
        // equal.
        ListeningPlayer player = PlayerServiceManager.getInstance().player;
        if (player != null && TextUtils.equals(player.getCurrentArticleId(), viewHolder.audio.id)) {
            // The playing row swaps its sequence number for the listening icon and colours its
            // title. The else branch restores both, which a recycled holder needs.
            viewHolder.listeningIcon.setVisibility(View.VISIBLE);
            viewHolder.sq.setVisibility(View.INVISIBLE);
            viewHolder.title.setTextColor(viewHolder.itemView.getContext().getResources().getColor(R.color.watermelon));
        } else {
            viewHolder.listeningIcon.setVisibility(View.INVISIBLE);
            viewHolder.sq.setVisibility(View.VISIBLE);
            viewHolder.title.setTextColor(viewHolder.itemView.getContext().getResources().getColor(R.color.dark));
        }
        viewHolder.playNum.setText(TextFormatter.formatCount(viewHolder.audio.viewNum));
        viewHolder.duration.setText(viewHolder.audio.duration);
        viewHolder.createTime.setText(PodcastHolder.formatDate(viewHolder.audio.postTime));
        viewHolder.size.setText(AudioUtils.formatFileSize(viewHolder.audio.audioSize));

        // Sent on every bind, so a row scrolled away and back into view is reported again.
        ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
        builder.itemId = viewHolder.audio.id;
        builder.sourceType = "6";
        builder.action = "01";
        builder.referrer = "podcast_mainpage";
        AnalyticsReporter.reportEvent(builder.build());
    }
}
