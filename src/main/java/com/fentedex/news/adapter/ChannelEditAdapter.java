/*
 * Drives the channel editing list of TabAdjustActivity from a single list, channels, whose first
 * shownCount entries are shown as channel rows and whose remaining entries are shown as hidden
 * rows. Adapter positions map to list indexes by subtracting 1 for shown rows and 2 for hidden
 * rows, because of the two headers. The add and remove buttons move an entry across the shownCount
 * boundary, a long press hands the row to the drag helper, and onItemMove swaps entries. Every
 * change writes the list back through ChannelItem.setChannelItems and keeps chosenPosition, an
 * index into channels, stored through setChosenChannel.
 */
package com.fentedex.news.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentedex.news.activity.TabAdjustActivity;
import com.fentedex.news.data.ChannelData;
import com.fentedex.news.data.ChannelItem;
import com.fentedex.news.util2.DimenUtils;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ChannelEditAdapter extends RecyclerView.Adapter implements OnItemMoveListener {

    private TabAdjustActivity activity;

    /**
     * Used for both headers; bind rebuilds every style on each call, because a recycled holder can
     * move between the two header positions.
     */
    private final class HeaderViewHolder extends BaseViewHolder {
        private TextView hintText;

        private HeaderViewHolder(View v) {
            super(v);
            this.hintText = v.findViewById(R.id.tap_edit);
        }

        @Override
        final void bind(int position) {
            if (position == 0) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(DimenUtils.dp2px(activity, 14), DimenUtils.dp2px(activity, 10), 0, DimenUtils.dp2px(activity, 10));
                // setMargins only sets the left margin, so the start margin is set as well for
                // right-to-left layouts.
                layoutParams.setMarginStart(DimenUtils.dp2px(activity, 14));
                hintText.setLayoutParams(layoutParams);
                hintText.setTypeface(Typeface.DEFAULT);
                hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                hintText.setTextColor(Color.parseColor("#9ca0ab"));
                // The hint text changes with editMode only when this header is bound again.
                if (!editMode)
                    hintText.setText(R.string.tap_channel);
                else
                    hintText.setText(R.string.edit_hint);
            } else {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(DimenUtils.dp2px(activity, 14), DimenUtils.dp2px(activity, 25), 0, DimenUtils.dp2px(activity, 20));
                layoutParams.setMarginStart(DimenUtils.dp2px(activity, 14));
                hintText.setLayoutParams(layoutParams);
                hintText.setTypeface(Typeface.DEFAULT_BOLD);
                hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                hintText.setText(R.string.more_channels);
                hintText.setTextColor(Color.parseColor("#1b1e25"));
            }
        }
    }

    private final class ChannelViewHolder extends BaseViewHolder {
        private ImageView chosenIcon;
        private ImageView removeButton;
        private ImageView newBadge;
        private TextView nameText;
        private ImageView addButton;
        /**
         * Lets the anonymous long-click listener pass this holder on, since this inside that
         * listener refers to the listener itself.
         */
        private BaseViewHolder holder = this;

        private ChannelViewHolder(View v) {
            super(v);
            this.chosenIcon = v.findViewById(R.id.chosen_channel);
            this.removeButton = v.findViewById(R.id.remove_channel);
            this.nameText = v.findViewById(R.id.channel_name);
            this.addButton = v.findViewById(R.id.add_channel);
            this.newBadge = v.findViewById(R.id.new_sign);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Tapping a channel outside edit mode selects it and closes the screen;
                    // NO_POSITION means the row is mid-update and has no valid index.
                    if (!editMode && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        ChannelItem.setChosenChannel(getAdapterPosition() - 1);
                        activity.closeWithResult();
                    }
                }
            });
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View v) {
                    // The long press is consumed in every case, but only unlocked channels are
                    // handed to the drag helper.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return true;
                    } else if (channels.get(getAdapterPosition() - 1).lock) {
                        return true;
                    }
                    dragHelper.onBind(holder);
                    return true;
                }
            });
            this.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    ChannelData item = channels.get(getAdapterPosition() - 1);
                    // Keeps the selection on the same channel: removing the chosen one falls back
                    // to index 0, and removing one before it shifts it down by one.
                    if (getAdapterPosition() - 1 == chosenPosition) {
                        chosenPosition = 0;
                        ChannelItem.setChosenChannel(chosenPosition);
                    } else if (getAdapterPosition() - 1 < chosenPosition) {
                        chosenPosition--;
                        ChannelItem.setChosenChannel(chosenPosition);
                    }
                    // The entry is moved to the first hidden slot. For example, with five
                    // channels, three of them shown, removing adapter row 2 (index 1) leaves
                    // shownCount at 2 and reinserts the entry at index 2.
                    item.show = false;
                    shownCount--;
                    channels.remove(getAdapterPosition() - 1);
                    channels.add(shownCount, item);
                    // Refreshes the row that now carries the chosen icon.
                    notifyItemChanged(chosenPosition + 1);
                    notifyItemRemoved(getAdapterPosition());
                    // The second header comes back when the first channel is hidden.
                    if (shownCount == channels.size() - 1) {
                        notifyItemInserted(shownCount + 1);
                    }
                    // The moved entry reappears just after the second header, at adapter position
                    // shownCount + 2.
                    notifyItemInserted(shownCount + 2);
                    ChannelItem.setChannelItems(channels);
                }
            });
        }

        @Override
        final void bind(int position) {
            // Only the row at chosenPosition + 1 shows the chosen icon.
            if (position == chosenPosition + 1) {
                chosenIcon.setVisibility(View.VISIBLE);
            } else {
                chosenIcon.setVisibility(View.GONE);
            }
            // Locked channels never show a remove button, and no channel shows one outside edit
            // mode.
            if (!editMode || channels.get(position - 1).lock) {
                removeButton.setVisibility(View.GONE);
            } else {
                removeButton.setVisibility(View.VISIBLE);
            }
            if (channels.get(position - 1).isNew) {
                newBadge.setVisibility(View.VISIBLE);
            } else {
                newBadge.setVisibility(View.GONE);
            }
            nameText.setText(channels.get(position - 1).channelName);
        }
    }

    private final class OtherChannelViewHolder extends BaseViewHolder {

        private TextView channelNameText;
        private ImageView addButton;

        private OtherChannelViewHolder(View v) {
            super(v);
            this.channelNameText = v.findViewById(R.id.channel_name);
            this.addButton = v.findViewById(R.id.add_channel);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // A hidden row's index is its adapter position minus 2, and the entry is moved
                    // to the end of the shown section.
                    ChannelData item = channels.get(getAdapterPosition() - 2);
                    item.show = true;
                    shownCount++;
                    channels.remove(getAdapterPosition() - 2);
                    channels.add(shownCount - 1, item);
                    notifyItemRemoved(getAdapterPosition());
                    // Example: with five channels, four of them shown, adding adapter row 6 (index
                    // 4) gives shownCount 5, inserts row 5, and then removes the second header,
                    // which has moved to row 6.
                    notifyItemInserted(shownCount);
                    if (shownCount == channels.size()) {
                        notifyItemRemoved(shownCount + 1);
                    }
                    ChannelItem.setChannelItems(channels);
                }
            });
        }

        @Override
        final void bind(int position) {
            channelNameText.setText(channels.get(position - 2).channelName);
        }
    }


    /**
     * Copied from ChannelItem at construction; the adapter changes this copy and writes it back
     * after each edit.
     */
    private List<ChannelData> channels = new ArrayList<>();
    private ViewHolderBinder dragHelper;
    /**
     * shownCount is counted from the show flags, and the layout treats the first shownCount
     * entries as the shown section.
     */
    private int chosenPosition, shownCount, lockedCount;
    /**
     * Rows read this only when they are bound, so a caller that changes it needs to rebind the
     * rows.
     */
    public boolean editMode;

    public ChannelEditAdapter(TabAdjustActivity activity, ViewHolderBinder binder) {
        this.dragHelper = binder;
        this.activity = activity;
        channels.clear();
        this.channels.addAll(ChannelItem.getChannelItems());
        chosenPosition = ChannelItem.getChosenChannel();
        shownCount = 0;
        lockedCount = 0;
        editMode = false;
        for (ChannelData c : channels) {
            if (c.lock)
                lockedCount++;
            if (c.show)
                shownCount++;
        }
    }

    @Override
    public final int getItemCount() {
        // The second header exists only while at least one channel is hidden. For example, five
        // channels with three shown give 7 rows.
        return shownCount == channels.size() ? channels.size() + 1 : channels.size() + 2;
    }

    // Layout: header at 0, shown channels at 1..shownCount, second header, then hidden channels
    @Override
    public final int getItemViewType(int position) {
        // View type 1 is a header, 2 a shown channel and 3 a hidden channel; onCreateViewHolder
        // relies on these numbers.
        if (position == 0)
            return 1;
        if (position <= shownCount)
            return 2;
        if (position == shownCount + 1)
            return 1;
        return 3;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseViewHolder) holder).bind(position);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 1:
                holder = new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_edit, parent, false));
                break;
            case 2:
                holder = new ChannelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_item, parent, false));
                break;
            case 3:
                holder = new OtherChannelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.other_channel_item, parent, false));
                break;
            default:
                // Any other view type is rejected with an exception.
                throw new RuntimeException();
        }
        return holder;
    }

    /**
     * Takes the adapter positions of two shown rows, so both are converted to list indexes by
     * subtracting 1.
     */
    @Override
    public final void onItemMove(int fromPosition, int toPosition) {
        // A locked channel cannot be displaced by a dragged one.
        if (channels.get(toPosition - 1).lock)
            return;
        boolean inShown = false;
        // The chosen channel's id is taken before the swap so that its new index can be found
        // afterwards.
        String chosenId = channels.get(chosenPosition).channelId;
        // Swapping rather than moving matches drag steps between neighbouring rows.
        Collections.swap(channels, fromPosition - 1, toPosition - 1);
        notifyItemMoved(fromPosition, toPosition);
        ChannelItem.setChannelItems(channels);
        // Only the shown section is searched; if the chosen channel is not found there, the
        // selection falls back to index 0.
        for (int i = 0; i < shownCount; i++)
            if (channels.get(i).channelId.equals(chosenId)) {
                chosenPosition = i;
                ChannelItem.setChosenChannel(chosenPosition);
                inShown = true;
                break;
            }
        if (!inShown) {
            chosenPosition = 0;
            ChannelItem.setChosenChannel(chosenPosition);
        }
    }

    abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        BaseViewHolder(View v) {
            super(v);
        }

        /**
         * Receives the raw adapter position; each subclass subtracts its own offset.
         */
        abstract void bind(int position);
    }
}
