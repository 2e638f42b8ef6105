package com.fentedex.news.guide;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows guide channels as selectable cards, followed by three blank filler items whenever the list
 * is non-empty. Positions below the channel count get view type 0 and a ChannelViewHolder; later
 * positions get -1 and an EmptyViewHolder whose bind does nothing. Tapping a card flips the
 * selected flag on its GuideChannel, redraws that card's images in place and reports the new state
 * to the listener. The constructor copies the list but not the GuideChannel objects, so a caller
 * holding the same objects sees the flipped flags.
 */
public final class GuideChannelAdapter extends RecyclerView.Adapter {

    private List<GuideChannel> channels = new ArrayList<>();
    /**
     * Set by the owner after construction; while it is null, clicks only update the card.
     */
    OnChannelSelectListener listener;

    public GuideChannelAdapter(@NonNull List<GuideChannel> channelList) {
        channels.addAll(channelList);
    }

    @Override
    public final int getItemViewType(int position) {

        if (position < channels.size()) {
            return 0;
        }
        return -1;
    }

    @Override
    public final int getItemCount() {
        // 有频道时在末尾追加三个空白占位项
        if (channels.size()>0) {
            // For example, 7 channels give 10 items, with positions 7 to 9 blank; 0 channels give
            // 0 items and no filler.
            return 3+this.channels.size();
        }
        return this.channels.size();
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Any type other than 0 inflates the blank layout.
        if (viewType!=0) {
            return new EmptyViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.guidle_empty, parent, false));
        }
        return new ChannelViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.guidle_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((GuideViewHolder) holder).bindItem(position);
    }

    public abstract class GuideViewHolder extends RecyclerView.ViewHolder {

        public GuideViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        abstract void bindItem(int position);
    }

    public final class ChannelViewHolder extends GuideViewHolder implements View.OnClickListener {

        private ImageView foregroundImage;
        private ImageView circleImage;
        private ImageView backgroundImage;
        private TextView nameText;

        private ChannelViewHolder(@NonNull View itemView) {
            super(itemView);
            circleImage = itemView.findViewById(R.id.circle_img);
            nameText = itemView.findViewById(R.id.name);
            foregroundImage = itemView.findViewById(R.id.foreground_img);
            backgroundImage = itemView.findViewById(R.id.background_img);
            itemView.setOnClickListener(this);
        }

        @Override
        final void bindItem(int position) {
            GuideChannel channel = channels.get(position);
            nameText.setText(channel.name);
            // The position is stored on the item view so that onClick can find the channel; it is
            // reset on every bind because holders are recycled.
            itemView.setTag(position);
            if (channel.selected) {
                foregroundImage.setImageResource(R.drawable.group_foreground_selected);
                circleImage.setImageResource(R.drawable.select_done);
            } else {
                foregroundImage.setImageResource(R.drawable.group_foreground_un_selected);
                circleImage.setImageResource(R.drawable.select_oval);
            }
            backgroundImage.setImageResource(channel.imageRes);
        }

        @Override
        public final void onClick(View v) {
            // Reads the position saved by bindItem rather than asking for the adapter position.
            int position = (int) v.getTag();
            GuideChannel channel = channels.get(position);
            // Toggles the shared model object itself, so the state survives recycling and is
            // visible to the activity.
            channel.selected = !channel.selected;
            // Redraws this card directly instead of notifying the adapter, using the same image
            // choice as bindItem.
            if (channel.selected) {
                foregroundImage.setImageResource(R.drawable.group_foreground_selected);
                circleImage.setImageResource(R.drawable.select_done);
            } else {
                foregroundImage.setImageResource(R.drawable.group_foreground_un_selected);
                circleImage.setImageResource(R.drawable.select_oval);
            }
            backgroundImage.setImageResource(channel.imageRes);
            if (listener != null) {
                listener.onChannelSelect(position, channel.selected);
            }
        }
    }

    public final class EmptyViewHolder extends GuideViewHolder {

        private EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        final void bindItem(int position) {

        }
    }

    public interface OnChannelSelectListener {
        void onChannelSelect(int position, boolean selected);
    }


}
