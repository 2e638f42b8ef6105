/*
 * Binds a list of FollowLabelData into ranked rows, each showing a 1-based rank on a rounded
 * colored badge, the name prefixed with "#", and a follow button. Tapping a row reports an
 * open_follow_page event and routes to that item's follow page. Tapping the button reports a
 * button_click event and asks FollowManager to toggle the follow. On success the row is
 * re-notified with the payload "follow", and the three-argument onBindViewHolder then refreshes
 * only the button. channelId is sent as the from type of every report.
 */
package com.fentedex.news.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.follow.FollowManager;
import com.fentedex.news.follow.homepage.FollowRouter;
import com.fentedex.news.util2.DimenUtils;
import com.fentedex.news.widget.FollowButton;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class TopicRankAdapter extends RecyclerView.Adapter {

    private final String channelId;
    private final FragmentActivity activity;
    final List<FollowLabelData> channelItems;


    /**
     * The cast does not copy, so the adapter reads the caller's list directly and sees any later
     * changes to it.
     */
    public TopicRankAdapter(String channelId, FragmentActivity activity, List<? extends FollowLabelData> mValues) {
        this.channelId = channelId;
        this.activity = activity;
        this.channelItems = (List<FollowLabelData>) mValues;
    }


    /**
     * Holds the rank, name and follow-button views of one inflated item_ranking_topic row.
     */
    public static final class TopicViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        final TextView nameView;
        final TextView rankView;
        final FollowButton followButton;


        public TopicViewHolder(final View mView) {
            super(mView);


            this.rootView = mView;

            TextView findViewById = (TextView) this.rootView.findViewById(R.id.name);
            this.nameView = findViewById;

            TextView findViewById2 = (TextView) this.rootView.findViewById(R.id.tvRank);
            this.rankView = findViewById2;

            FollowButton followButton = (FollowButton) this.rootView.findViewById(R.id.btn_follow);
            this.followButton = followButton;
        }

        /**
         * Builds a solid rectangle in the given color with the given corner radius in pixels; used
         * for the rank badge.
         */
        static GradientDrawable createRoundedBackground(int i, float f) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setColor(i);
            gradientDrawable.setCornerRadius(f);

            return gradientDrawable;
        }

    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TopicViewHolder p0 = (TopicViewHolder) holder;
        TextView textView = p0.rankView;
        // Ranks are 1-based: position 0 shows "1", position 9 shows "10".
        textView.setText(String.valueOf(position + 1));

        int red = Color.parseColor("#ff3a4f");
        int yellow = Color.parseColor("#f8801d");
        int gray = Color.parseColor("#9ca0ab");

        // Position 0 gets a red badge, positions 1 and 2 an orange one, and every later row a gray
        // one; all use a 9 dp corner radius.
        switch (position) {
            case 0:
                textView.setBackground(TopicViewHolder.createRoundedBackground(red, (float) DimenUtils.dpToPx(textView.getContext(), 9)));
                break;
            case 1:
            case 2:
                textView.setBackground(TopicViewHolder.createRoundedBackground(yellow, (float) DimenUtils.dpToPx(textView.getContext(), 9)));
                break;
            default:
                textView.setBackground(TopicViewHolder.createRoundedBackground(gray, (float) DimenUtils.dpToPx(textView.getContext(), 9)));
                break;
        }

        // Both listeners below capture this item and are replaced on every full bind, so a
        // recycled holder always acts on its current item.
        FollowLabelData data = channelItems.get(position);
        p0.nameView.setText("#" + data.name);
        p0.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View mView) {
                AnalyticsReporter.reportEvent(new ReportEvent.ReportEventBuilder()
                        .setFromType(channelId)
                        .setItemId(data.id)
                        .setActionParam(data.followType)
                        .setAction("open_follow_page")
                        .setReferrer("follow_topic_list")
                        .setSourceType("2")
                        .build());
                FollowRouter.route(activity, data);
            }
        });
        FollowButton followButton = p0.followButton;
        // Items whose followType is "Audio" use subscribe wording; all others use follow wording.
        if (TextUtils.equals("Audio", data.followType)) {
            p0.followButton.setButtonTexts(App.instance.getString(R.string.btn_subscribed),
                    App.instance.getString(R.string.btn_subscribe));
        } else {
            p0.followButton.setButtonTexts(App.instance.getString(R.string.following),
                    App.instance.getString(R.string.follow));
        }
        // The button state comes from data.isFollowed; this adapter never writes that flag itself.
        followButton.setFollowed(data.isFollowed);
        followButton.setFollowListener(new FollowButton.OnFollowClickListener() {
            @Override
            public final void onFollowClick(FollowButton followButton) {
                AnalyticsReporter.reportEvent(new ReportEvent.ReportEventBuilder()
                        .setFromType(channelId)
                        .setItemId(data.id)
                        .setActionParam(data.followType)
                        .setAction("button_click")
                        .setReferrer("channel_topic_follow")
                        .setSourceType("2")
                        .build());
                // On success the holder's current adapter position is rebound with the "follow"
                // payload, so the button shows whatever data.isFollowed then holds.
                FollowManager.getInstance().toggleFollow(data, new FollowManager.FollowCallback() {
                    @Override
                    public final void onSuccess(boolean z) {
                        notifyItemChanged(p0.getAdapterPosition(), "follow");
                    }

                    @Override
                    public final void onFailure() {
                        FollowButton followButton = p0.followButton;
                        // Reapplies the button's own current state, leaving what is shown
                        // unchanged.
                        followButton.setFollowed(followButton.isFollowed());
                    }
                });
            }
        });

    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List list) {
        TopicViewHolder p0 = (TopicViewHolder) holder;
        // An empty list means a full rebind, which the base class routes to the two-argument
        // onBindViewHolder.
        if (list.isEmpty()) {
            super.onBindViewHolder((RecyclerView.ViewHolder) p0, position, list);
            return;
        }
        FollowLabelData data = channelItems.get(position);
        if (TextUtils.equals("Audio", data.followType)) {
            p0.followButton.setButtonTexts(App.instance.getString(R.string.btn_subscribed),
                    App.instance.getString(R.string.btn_subscribe));
        } else {
            p0.followButton.setButtonTexts(App.instance.getString(R.string.following),
                    App.instance.getString(R.string.follow));
        }
        p0.followButton.setFollowed(data.isFollowed);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ranking_topic, parent, false);
        return new TopicViewHolder(inflate);
    }

    @Override
    public final int getItemCount() {
        // One row per list item, with no header or footer rows.
        return channelItems.size();
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }
}
