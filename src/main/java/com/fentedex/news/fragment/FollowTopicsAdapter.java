/*
 * Shows a list of followable items (name, description, avatar and a follow button) in a
 * RecyclerView and sends row and button taps to analytics, routing or the follow manager.
 * onBindViewHolder fills a reused holder from the list item at its position and attaches fresh
 * listeners that capture that item. A follow tap calls FollowManager.toggleFollow with a
 * FollowStateListener. On success that listener calls notifyItemChanged with the payload "follow".
 * That reaches the payload overload of onBindViewHolder, which redraws only the button from the
 * list item instead of rebinding the whole row.
 */
package com.fentedex.news.fragment;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.AppResources;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.follow.FollowManager;
import com.fentedex.news.follow.homepage.FollowRouter;
import com.fentedex.news.widget.CircleImageView;
import com.fentedex.news.widget.FollowButton;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class FollowTopicsAdapter extends RecyclerView.Adapter {
    private final String channelId;
    private final FragmentActivity activity;
    final List<FollowLabelData> mValues;

    public FollowTopicsAdapter(String channelId, FragmentActivity activity, List<? extends FollowLabelData> mValues) {
        super();
        this.channelId = channelId;
        this.activity = activity;
        // The cast only changes the static type, so the caller's own list is kept; changes made to
        // it show up after a notify call.
        this.mValues = (List<FollowLabelData>) mValues;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_followtopics, parent, false);
        return new FollowTopicsAdapter.FollowTopicViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    public final class FollowTopicViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        final CircleImageView avatarView;
        final TextView nameView;
        final TextView descView;
        final FollowButton followButton;

        public FollowTopicViewHolder(View mView) {
            super(mView);
            this.mView = mView;
            // Child views are looked up once per holder and kept in final fields, so each bind
            // avoids repeated findViewById calls.
            CircleImageView view = (CircleImageView) this.mView.findViewById(AppResources.ResourceIds.circleImageView);
            avatarView = view;
            TextView view1 = (TextView) this.mView.findViewById(AppResources.ResourceIds.name);
            nameView = view1;
            TextView view2 = (TextView) this.mView.findViewById(AppResources.ResourceIds.desc);
            descView = view2;
            FollowButton button = (FollowButton) this.mView.findViewById(AppResources.ResourceIds.btn_follow);
            followButton = button;
        }

        final class TopicClickListener implements View.OnClickListener {
            final FollowTopicViewHolder holder;
            final FollowLabelData data;

            @Override
            public final void onClick(View it) {
                // Row taps are reported with referrer "follow_topic_list", and follow-button taps
                // with "channel_topic_follow". Both use action "button_click" and the adapter's
                // channelId as the from-type.
                AnalyticsReporter.reportEvent(new ReportEvent.ReportEventBuilder()
                        .setFromType(channelId)
                        .setItemId(data.id)
                        .setActionParam(data.followType)
                        .setAction("button_click")
                        .setReferrer("follow_topic_list")
                        .setSourceType("2")
                        .build());
                // Navigation happens after the event is reported, using the item captured when the
                // row was bound.
                FollowRouter.route(activity, data);
            }

            TopicClickListener(FollowTopicViewHolder holder, FollowLabelData data) {
                this.holder = holder;
                this.data = data;
            }
        }

        final class FollowButtonListener implements FollowButton.OnFollowClickListener {
            final FollowTopicViewHolder holder;
            final FollowLabelData data;

            @Override
            public final void onFollowClick(FollowButton button) {
                FollowLabelData followData = data;
                AnalyticsReporter.reportEvent(new ReportEvent.ReportEventBuilder()
                        .setFromType(channelId)
                        .setItemId(followData.id)
                        .setActionParam(followData.followType)
                        .setAction("button_click")
                        .setReferrer("channel_topic_follow")
                        .setSourceType("2")
                        .build());
                // A new FollowStateListener is created for each tap. It holds this holder, so its
                // result is applied at whatever adapter position the holder has when the callback
                // runs.
                FollowManager.getInstance().toggleFollow(followData, holder.new FollowStateListener(holder));
            }

            FollowButtonListener(FollowTopicViewHolder holder, FollowLabelData data) {
                this.holder = holder;
                this.data = data;
            }
        }

        public final class FollowStateListener implements FollowManager.FollowCallback {
            final FollowTopicViewHolder holder;

            @Override
            public void onSuccess(boolean isFollowed) {
                // The "follow" payload makes RecyclerView call the three-argument
                // onBindViewHolder, so only the button texts and state are refreshed.
                notifyItemChanged(holder.getAdapterPosition(), "follow");
            }

            @Override
            public void onFailure() {
                holder.followButton.setFollowed(holder.followButton.isFollowed());
            }

            FollowStateListener(FollowTopicViewHolder holder) {
                this.holder = holder;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FollowTopicViewHolder topicHolder = (FollowTopicViewHolder) holder;
        FollowLabelData data = mValues.get(position);
        FollowManager.getInstance().bindVipAvatar(topicHolder.avatarView, data);
        // Items of type "Tag" get a hash prefix; for example, name "football" is shown as
        // "#football". Other types show the name unchanged.
        if ("Tag".equals(data.followType)) {
            topicHolder.nameView.setText("#" + data.name);
        } else {
            topicHolder.nameView.setText(data.name);
        }
        topicHolder.descView.setText(data.desc);
        // Listeners are replaced on every bind because holders are recycled. A listener left over
        // from an earlier bind would act on the wrong item.
        topicHolder.itemView.setOnClickListener(topicHolder.new TopicClickListener(topicHolder, data));
        FollowButton followButton = topicHolder.followButton;
        // "Audio" items use the subscribed/subscribe string pair, and every other type uses
        // following/follow. The partial bind below repeats this choice.
        if (TextUtils.equals("Audio", data.followType)) {
            topicHolder.followButton.setButtonTexts(App.instance.getString(R.string.btn_subscribed), App.instance.getString(R.string.btn_subscribe));
        } else {
            topicHolder.followButton.setButtonTexts(App.instance.getString(R.string.following), App.instance.getString(R.string.follow));
        }
        // The state is set after the texts so the button shows the label that matches the item's
        // isFollowed flag.
        followButton.setFollowed(data.isFollowed);
        followButton.setFollowListener(topicHolder.new FollowButtonListener(topicHolder, data));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        FollowTopicViewHolder topicHolder = (FollowTopicViewHolder) holder;
        // With no payload, the superclass forwards to the two-argument onBindViewHolder for a full
        // rebind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(topicHolder, position, payloads);
            return;
        }
        // Only the button is touched here. Avatar, name, description and the click listeners stay
        // as set by the last full bind.
        FollowLabelData data = mValues.get(position);
        if (TextUtils.equals("Audio", data.followType)) {
            topicHolder.followButton.setButtonTexts(App.instance.getString(R.string.btn_subscribed), App.instance.getString(R.string.btn_subscribe));
        } else {
            topicHolder.followButton.setButtonTexts(App.instance.getString(R.string.following), App.instance.getString(R.string.follow));
        }
        topicHolder.followButton.setFollowed(data.isFollowed);
    }
}
