/*
 * Binds a list of NotificationBean entries, each with an int type and a data payload, to
 * RecyclerView rows of several layouts. getItemViewType returns the entry's type,
 * onCreateViewHolder maps that type to one of five holder classes, and onBindViewHolder casts the
 * holder to NotificationViewHolder and calls its bind with the position. The content holders read
 * a ListNotification payload to fill title, picture, source and duration, and report an exposure
 * event on each bind. On click they open a detail screen chosen by type, mark the entry read, save
 * it on a background thread and report a click event. The public notifications list is the shared
 * state: callers fill it, and holders read it and can remove from it through the outer instance.
 */
package com.fentedex.news.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.data.HistoryDb;
import com.fentedex.news.data.ListNotification;
import com.fentedex.news.data.NotificationBean;
import com.fentedex.news.fcm.NotificationPermissionHelper;
import com.fentedex.news.fcm.appops.BadgeManager;
import com.fentedex.news.football.activity.MatchDetailsActivity;
import com.fentedex.news.newsdetail.NewsDetailActivity;
import com.fentedex.news.specialtopic.SpecialTopicActivity;
import com.fentedex.news.util.NotificationPrefs;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.ThreadUtils;
import com.fentedex.news.video.ui.VideoDetailActivity;
import com.fentedex.news.vskit.activity.VskitDetailsActivity;
import com.fentedex.news.widget.CircleImageView;
import com.fentedex.news.youtubelive.YoutubeLiveActivity;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the history of received push notifications.
 */
public final class NotificationAdapter extends RecyclerView.Adapter {

    /**
     * Backing list read by every holder through the outer instance; it is public, so callers fill
     * or change it directly, and RecyclerView sees such changes only after a notify call.
     */
    public List<NotificationBean> notifications = new ArrayList<>();

    /**
     * Kept for the adapter's lifetime: activity is the context for intents, resources, image
     * loading and the permission check, and fragment is handed on when opening notification
     * settings.
     */
    private Fragment fragment;
    private Activity activity;

    public NotificationAdapter(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * The cast holds because every branch of onCreateViewHolder returns a NotificationViewHolder
     * subclass; binding is delegated so each layout fills itself from the position.
     */
    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NotificationViewHolder viewHolder = (NotificationViewHolder) holder;
        viewHolder.bind(position);
    }

    @Override
    public final int getItemCount() {
        return notifications.size();
    }

    /**
     * The entry's type doubles as the view type, so RecyclerView recycles a holder only for
     * entries of the same type; negative types mark rows that are not notifications.
     */
    @Override
    public final int getItemViewType(int position) {
        return notifications.get(position).type;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Example: type 6 falls in the second group and gets the video layout, with the listening
        // icon set later in bind; a type such as 0 or 9 is not listed and gets the empty
        // UncertainViewHolder.
        switch (viewType) {
            // -1 is the prompt row asking to turn notifications on; -2 is the end-of-list row.
            case -1:
                return new NotificationAdapter.TurnOnPushViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification_turn_on_layout, parent, false));
            case -2:
                return new SavedLoadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_saved_load, parent, false));
            // news, match, special topic and live stream entries
            case 1:
            case 4:
            case 7:
            case 8:
                return new NotificationAdapter.SinglePicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_single_pic, parent, false));
            // video, vskit, youtube and listening entries
            case 2:
            case 3:
            case 5:
            case 6:
                return new NotificationAdapter.VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_noti_layout, parent, false));
            default:
                return new NotificationAdapter.UncertainViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_time_line_uncertain, parent, false));
        }
    }

    /**
     * Common base so onBindViewHolder binds any row with one cast; each subclass reads the
     * notifications entry at the given position itself.
     */
    abstract class NotificationViewHolder extends RecyclerView.ViewHolder {
        public NotificationViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        abstract void bind(int position);
    }

    /**
     * Row shown while pushes are off; a click first checks the system permission, then the app's
     * own switch.
     */
    private final class TurnOnPushViewHolder extends NotificationViewHolder implements View.OnClickListener {
        public TurnOnPushViewHolder(@NonNull View itemView) {
            super(itemView);
            // The listener sits on an inner view, not the whole row, so only taps on that area
            // react; onClick checks the same id.
            itemView.findViewById(R.id.cl_turn_on_push_notification).setOnClickListener(this);
        }

        /**
         * Static layout; nothing here depends on the position.
         */
        @Override
        final void bind(int position) {

        }

        @Override
        public final void onClick(View view) {
            if (view.getId() == R.id.cl_turn_on_push_notification) {
                // When the system blocks notifications, SettingsTracker records the visit before
                // the settings screen opens, and the app switch is left unchanged in that case.
                if (!NotificationPermissionHelper.isNotificationEnabled(activity)) {
                    NotificationPermissionHelper.SettingsTracker.markOpened();
                    NotificationPermissionHelper.openNotificationSettings(activity, fragment);
                } else if (!NotificationPrefs.isNotificationOn()) {
                    NotificationPrefs.setNotificationOn(true);
                    if (notifications.get(0).type == -1) {
                        notifications.remove(0);
                        // A full refresh is used because removing row 0 shifts every remaining
                        // position by one.
                        notifyDataSetChanged();
                    }
                }
                // Reported on every tap of the area, whichever branch ran, including when both
                // settings were already on.
                AnalyticsReporter.reportNewsEvent(null, null, "button_click", "refer_push_history_turn_on");
            }
        }
    }

    /**
     * Footer row; its text is fixed and does not read the entry at the position.
     */
    private final class SavedLoadViewHolder extends NotificationViewHolder {

        private final TextView savedLoadText;

        public SavedLoadViewHolder(@NonNull View itemView) {
            super(itemView);
            savedLoadText = itemView.findViewById(R.id.saved_load);
        }

        @Override
        final void bind(int position) {
            savedLoadText.setText(activity.getResources().getString(R.string.no_more_notifications));
        }
    }

    /**
     * Holder for types that onCreateViewHolder does not list; it inflates a layout but binds
     * nothing, so those entries show the layout as inflated.
     */
    final class UncertainViewHolder extends NotificationViewHolder {
        public UncertainViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        final void bind(int position) {

        }
    }

    /**
     * Row for types 1, 4, 7 and 8: a circular picture, title and source, with the shared list-item
     * layout's other parts hidden.
     */
    private final class SinglePicViewHolder extends NotificationViewHolder {
        private final TextView titleView;

        private final TextView sourceView;

        private final CircleImageView picView;

        private final View itemRoot;

        public SinglePicViewHolder(@NonNull View itemView) {
            super(itemView);

            // These parts are hidden once at creation; bind never shows them, so they stay hidden
            // across recycling.
            itemView.findViewById(R.id.publish_time).setVisibility(View.GONE);
            itemView.findViewById(R.id.comment_pic).setVisibility(View.GONE);
            itemView.findViewById(R.id.comment_num).setVisibility(View.GONE);
            itemView.findViewById(R.id.not_interest).setVisibility(View.GONE);
            itemView.findViewById(R.id.logo_img).setVisibility(View.GONE);
            itemView.findViewById(R.id.listening_error_container_layout).setVisibility(View.GONE);
            picView = itemView.findViewById(R.id.pic);
            titleView = itemView.findViewById(com.facebook.R.id.title);
            sourceView = itemView.findViewById(R.id.source);

            itemRoot = itemView;
        }

        @Override
        final void bind(int position) {
            // Only ListNotification payloads are bound; instanceof is false for null, so any other
            // payload skips every view update.
            if (notifications.get(position).data instanceof ListNotification) {
                ListNotification notification = (ListNotification) notifications.get(position).data;
                if (notification != null) {
                    titleView.setText(notification.getContent());
                    // Each optional view is set both ways, shown with data or hidden without it,
                    // because a recycled holder would otherwise keep the previous row's state.
                    if (!TextUtils.isEmpty(notification.getImgUrl())) {
                        ImageLoadUtils.loadImageWithError(activity, notification.getImgUrl(), picView, R.drawable.ic_default);
                        picView.setVisibility(View.VISIBLE);
                    } else {
                        picView.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(notification.getAuthor())) {
                        sourceView.setText(notification.getAuthor());
                        sourceView.setVisibility(View.VISIBLE);
                    } else {
                        sourceView.setVisibility(View.GONE);
                    }

                    // A new listener is set on every bind and captures this notification object
                    // and position, so it acts on the entry last bound to this holder.
                    itemRoot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            // Entries without an id do nothing on click: no screen opens, the read
                            // flag is kept and no event is reported.
                            if (TextUtils.isEmpty(notification.getNotificationId())) {
                                return;
                            }

                            // Routing uses the list entry's type, while the exposure event below
                            // uses the payload's own getType. Example: type 4 opens
                            // MatchDetailsActivity with the id under MATCH_ID, and type 7 opens
                            // the topic by its special coverage id, though a non-empty
                            // notification id is still needed to get here.
                            int clickType = notifications.get(position).type;

                            if (clickType == 1 || clickType == 6) {
                                Intent intent = new Intent(activity, NewsDetailActivity.class);
                                intent.putExtra("key_news_id", notification.getNotificationId());
                                activity.startActivity(intent);
                            } else if (clickType == 4) {
                                Intent intent = new Intent(activity, MatchDetailsActivity.class);
                                intent.putExtra("MATCH_ID", notification.getNotificationId());
                                activity.startActivity(intent);
                            } else if (clickType == 7) {
                                SpecialTopicActivity.startWithArticleId(activity, notification.getSpecialCoverageId(), null, null);
                            } else if (clickType == 8) {
                                YoutubeLiveActivity.start(activity, notification.getNotificationId());
                            }

                            // The badge is updated only on the click that turns isRead from 0 to
                            // 1; later clicks on the same entry skip it.
                            if (notification.getIsRead() == 0) {
                                BadgeManager.updateBadge(false);
                                notification.setIsRead(1);
                            }

                            // The database write runs off the main thread. As with the video rows,
                            // the read flag is changed before saving.
                            ThreadUtils.postToDaemon(() -> HistoryDb.getInstance(App.instance).notificationDao().update(notification));


                            // Click events: types 1 and 4 share the news label, type 6 uses the
                            // listening label, and types 7 and 8 report nothing.
                            if (clickType == 1 || clickType == 4) {
                                AnalyticsReporter.reportNewsEvent(null, "0", "button_click", "refer_push_history_news");
                            } else if (clickType == 6) {
                                AnalyticsReporter.reportNewsEvent(null, "0", "button_click", "refer_push_history_listening");
                            }

                        }
                    });

                    // Exposure event with action 01, sent on each bind, so a row scrolled back
                    // into view reports again.
                    int notificationType = notification.getType();
                    if (notificationType == 1 || notificationType == 4) {
                        AnalyticsReporter.reportNewsEvent(null, "0", "01", "refer_push_history_news");
                    } else if (notificationType == 6) {
                        AnalyticsReporter.reportNewsEvent(null, "0", "01", "refer_push_history_listening");
                    }
                }
            }
        }
    }

    /**
     * Row for types 2, 3, 5 and 6: the single-picture fields plus a duration label and a play
     * icon.
     */
    private final class VideoViewHolder extends NotificationViewHolder {
        private final TextView titleView;

        private final TextView sourceView;

        private final CircleImageView picView;

        private final TextView durationView;

        private final ImageView pauseIcon;

        private final View itemRoot;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);

            itemView.findViewById(R.id.publish_time).setVisibility(View.GONE);
            itemView.findViewById(R.id.comment_pic).setVisibility(View.GONE);
            itemView.findViewById(R.id.comment_num).setVisibility(View.GONE);
            itemView.findViewById(R.id.not_interest).setVisibility(View.GONE);
            itemView.findViewById(R.id.logo_img).setVisibility(View.GONE);
            picView = itemView.findViewById(R.id.pic);
            titleView = itemView.findViewById(com.facebook.R.id.title);
            sourceView = itemView.findViewById(R.id.source);
            durationView = itemView.findViewById(R.id.tv_duration);
            pauseIcon = itemView.findViewById(R.id.iv_pause);

            itemRoot = itemView;
        }

        @Override
        final void bind(int position) {
            if (notifications.get(position).data instanceof ListNotification) {
                ListNotification notification = (ListNotification) notifications.get(position).data;
                if (notification != null) {
                    titleView.setText(notification.getContent());
                    if (!TextUtils.isEmpty(notification.getImgUrl())) {
                        ImageLoadUtils.loadImageWithError(activity, notification.getImgUrl(), picView, R.drawable.ic_default);
                        picView.setVisibility(View.VISIBLE);
                    } else {
                        picView.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(notification.getAuthor())) {
                        sourceView.setText(notification.getAuthor());
                        sourceView.setVisibility(View.VISIBLE);
                    } else {
                        sourceView.setVisibility(View.GONE);
                    }
                    // Duration is a string shown as given; an empty value hides the label so
                    // recycled rows do not keep an old one.
                    if (!TextUtils.isEmpty(notification.getDuration())) {
                        durationView.setText(notification.getDuration());
                        durationView.setVisibility(View.VISIBLE);
                    } else {
                        durationView.setVisibility(View.GONE);
                    }

                    // Type 6 gets the listening icon; every other type in this holder gets the
                    // video icon.
                    pauseIcon.setImageResource(notifications.get(position).type == 6 ? R.drawable.icons_listen_btn : R.drawable.icons_video);


                    itemRoot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            if (TextUtils.isEmpty(notification.getNotificationId())) {
                                return;
                            }

                            // Example: type 3 opens VskitDetailsActivity with the id under
                            // VIDEO_ID, types 2 and 5 both open VideoDetailActivity, and type 6
                            // opens the news detail screen as the single-picture row does.
                            int clickType = notifications.get(position).type;

                            if (clickType == 2) {
                                VideoDetailActivity.start(activity, notification.getNotificationId());
                            } else if (clickType == 3) {
                                Intent vskitIntent = new Intent(activity, VskitDetailsActivity.class);
                                vskitIntent.putExtra("VIDEO_ID", notification.getNotificationId());
                                activity.startActivity(vskitIntent);
                            } else if (clickType == 5) {
                                VideoDetailActivity.start(activity, notification.getNotificationId());
                            } else if (clickType == 6) {
                                Intent intent = new Intent(activity, NewsDetailActivity.class);
                                intent.putExtra("key_news_id", notification.getNotificationId());
                                activity.startActivity(intent);
                            }

                            if (notification.getIsRead() == 0) {
                                BadgeManager.updateBadge(false);
                                notification.setIsRead(1);
                            }

                            // Saved after the read flag change so the stored row carries isRead 1;
                            // an entry that was already read is still written again.
                            ThreadUtils.postToDaemon(() -> HistoryDb.getInstance(App.instance).notificationDao().update(notification));


                            // Labels by entry type: 2 video, 5 youtube, 3 vskit; type 6 reports no
                            // click here. The second argument is 1 here, while the single-picture
                            // row sends 0.
                            if (notifications.get(position).type == 2) {
                                AnalyticsReporter.reportNewsEvent(null, "1", "button_click", "refer_push_history_video");
                            } else if (notifications.get(position).type == 5) {
                                AnalyticsReporter.reportNewsEvent(null, "1", "button_click", "refer_push_history_youtube");
                            } else if (notifications.get(position).type == 3) {
                                AnalyticsReporter.reportNewsEvent(null, "1", "button_click", "refer_push_history_vskit");
                            }
                        }
                    });

                    // Exposure event on every bind, with the same labels as the click events but
                    // action 01.
                    if (notifications.get(position).type == 2) {
                        AnalyticsReporter.reportNewsEvent(null, "1", "01", "refer_push_history_video");
                    } else if (notifications.get(position).type == 5) {
                        AnalyticsReporter.reportNewsEvent(null, "1", "01", "refer_push_history_youtube");
                    } else if (notifications.get(position).type == 3) {
                        AnalyticsReporter.reportNewsEvent(null, "1", "01", "refer_push_history_vskit");
                    }
                }
            }
        }
    }

}
