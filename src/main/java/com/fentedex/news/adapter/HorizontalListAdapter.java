/*
 * Shows a channel's articles as a horizontal RecyclerView strip, one ArticleViewHolder per item,
 * and routes taps to audio playback and to the matching screen. Binding picks a layout by article
 * type: 20 shows its special coverage title and thumbnail, and 22 shows a live badge chosen by
 * subStyle. Every other type shows its title, image and an audio chip. Each bind reports an
 * impression with action "01", and each tap reports a click with action "10". The name
 * "HEADLINE_HORIZONTAL_LIST" plus channelId links the player's source id, the cached playlist and
 * the detail screen's play_list_name, so setData must supply the channel before rows are bound or
 * tapped.
 */
package com.fentedex.news.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.viewholder.ArticleViewHolder2;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.AudioVO;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.SpecialCoverageVOBean;
import com.fentedex.news.fragment.FootballTabFragment;
import com.fentedex.news.listening.DurationEvent;
import com.fentedex.news.listening.ListeningPlayer;
import com.fentedex.news.listening.player.PlayerServiceManager;
import com.fentedex.news.listening.player.PlaylistCache;
import com.fentedex.news.listening.util.AudioUtils;
import com.fentedex.news.newsdetail.NewsDetailActivity;
import com.fentedex.news.specialtopic.SpecialTopicActivity;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.util2.TimeUtils2;
import com.fentedex.news.widget.CircleImageView;
import com.fentedex.news.youtubelive.YoutubeLiveActivity;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

public final class HorizontalListAdapter extends RecyclerView.Adapter {

    /**
     * Null until setData runs; used in event reports and in the playlist name.
     */
    String channelId;
    /**
     * Starts empty, so getItemCount is 0 before setData; after that it is the caller's list
     * itself, which getArticles also returns.
     */
    List<ListArticle> articles = new ArrayList<>();

    private Activity activity;
    private Fragment fragment;

    public HorizontalListAdapter(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public final int getItemCount() {
        return articles.size();
    }
    public final List<ListArticle> getArticles() {
        return articles;
    }

    /**
     * Replaces the whole list and redraws every row; visible rows rebind and so report their
     * impressions again.
     */
    public final void setData(String channel, List<ListArticle> articles) {
        this.channelId = channel;
        this.articles = articles;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is one view type: every row is inflated from the same layout and receives this
        // adapter's activity and fragment.
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_headline_horizontal, parent, false);
        return new ArticleViewHolder(activity, fragment, root);
    }

    /**
     * All binding is done by the holder from the position alone; the holder reads the item from
     * articles itself.
     */
    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ArticleViewHolder) holder).onPositionChanged(position);
    }

    /**
     * Binds one row and handles taps on the row and on its two audio chips; its views are reused
     * across positions, so each bind resets what it may have shown before.
     */
    final class ArticleViewHolder extends ArticleViewHolder2<ListArticle> implements View.OnClickListener {
        final HorizontalListAdapter outer = HorizontalListAdapter.this;


        private CircleImageView cover;
        private TextView title;
        private TextView source;
        private TextView publishTime;
        private TextView specialTopicText;
        private TextView audioSizeView;
        private TextView audioDurationView;
        private TextView liveStatus;
        private ImageView audioErrorIcon;
        private ImageView audioNormalIcon;
        private View audioErrorContainer;
        private View audioNormalContainer;

        /**
         * Carries the bound article as its tag, which onClick reads back.
         */
        private View rootView;

        private ViewGroup contentLayout;
        private ViewGroup specialTopicLayout;
        private View liveContainer;

        public ArticleViewHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
            super(activity, fragment, itemView);
        }

        @Override
        public final void initView(@NonNull View view) {
            cover = view.findViewById(R.id.iv_pic);
            View background = view.findViewById(R.id.iv_background);

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) cover.getLayoutParams();
            // Integer arithmetic: on a 1080-pixel-wide screen the cover is 1080 * 9 / 10 = 972
            // pixels wide.
            params.width = activity.getResources().getDisplayMetrics().widthPixels * 9 / 10;
            cover.setLayoutParams(params);
            // The background gets the same params object, so it always matches the cover's size.
            background.setLayoutParams(params);

            title = view.findViewById(R.id.title_text);

            source = (TextView) view.findViewById(R.id.source);
            publishTime = (TextView) view.findViewById(R.id.publish_time);

            audioErrorContainer = view.findViewById(R.id.listening_error_container_layout);
            audioNormalContainer = view.findViewById(R.id.listening_normal_container_layout);
            audioErrorIcon = view.findViewById(R.id.listening_error_earphone_view);
            audioNormalIcon = view.findViewById(R.id.listening_normal_earphone_view);

            audioSizeView = view.findViewById(R.id.listening_size_view);
            audioDurationView = view.findViewById(R.id.listening_duration_view);
            contentLayout = view.findViewById(R.id.rl);
            specialTopicLayout = view.findViewById(R.id.view_special_topic);
            specialTopicText = view.findViewById(R.id.tv_special_topic);

            liveContainer = view.findViewById(R.id.live_container);
            liveStatus = view.findViewById(R.id.tv_live_status);

            rootView = view;
        }

        @Override
        public final void onPositionChanged(int position) {
            super.onPositionChanged(position);

            // Reads the outer adapter's list, so position must lie inside the list passed to
            // setData.
            ListArticle article = articles.get(position);
            SpecialCoverageVOBean specialCoverageVO = article.specialCoverageVO;
            // Changes the model itself: type 21 items get showStyle 501, matching
            // HeadlineRepository.
            if(article.getType() == 21) {
                article.showStyle = 501;
            }
            // Reset before branching because holders are recycled: the line limit returns to 3,
            // every audio and live view is hidden, and the default cover is shown, so a row never
            // keeps another article's chips or image.
            title.setMaxLines(3);
            audioErrorContainer.setVisibility(View.GONE);
            audioNormalContainer.setVisibility(View.GONE);
            audioDurationView.setVisibility(View.GONE);
            liveContainer.setVisibility(View.GONE);

            cover.setImageResource(R.drawable.ic_default);
            if(20 == article.getType()) {
                // Only the first thumbnail is loaded; with no special coverage object, this branch
                // sets neither title nor image.
                if(specialCoverageVO != null) {
                    title.setText(specialCoverageVO.getTitle());
                    if (specialCoverageVO.getThumbnails() != null && specialCoverageVO.getThumbnails().size() > 0) {
                        appService.loadImage(cover.getContext(), (String) specialCoverageVO.getThumbnails().get(0), cover, R.drawable.ic_default, R.drawable.ic_default);
                    }
                }
            }else if (22 == article.getType()) {
                // Live rows allow two title lines instead of three.
                title.setMaxLines(2);
                title.setText(article.title);
                if (article.imgUrls != null && article.imgUrls.size() > 0) {
                    appService.loadImage(cover.getContext(), article.imgUrls.get(0), cover, R.drawable.ic_default, R.drawable.ic_default);
                }
                liveContainer.setVisibility(View.VISIBLE);
                // subStyle 11 shows the formatted post time on the live background; 12 shows the
                // upper-cased live label; 13 shows the upper-cased end label on the end
                // background. Any other value hides the badge again.
                switch (article.subStyle) {
                    case 11:
                        liveContainer.setBackgroundResource(R.drawable.shape_live_bg);
                        liveStatus.setText(TimeUtils2.formatDayTime(article.postTime));
                        break;
                    case 12:
                        liveContainer.setBackgroundResource(R.drawable.shape_live_bg);
                        liveStatus.setText(App.instance.getString(R.string.live).toUpperCase());
                        break;
                    case 13:
                        liveContainer.setBackgroundResource(R.drawable.shape_live_end_bg);
                        liveStatus.setText(App.instance.getString(R.string.end).toUpperCase());
                        break;
                    default:
                        liveContainer.setVisibility(View.GONE);
                        break;

                }
            }else {
                title.setText(article.title);
                if (article.imgUrls != null && article.imgUrls.size() > 0) {
                    appService.loadImage(cover.getContext(), article.imgUrls.get(0), cover, R.drawable.ic_default, R.drawable.ic_default);
                }

                AudioVO audio = article.audioVO;
                // The article is stored on both chips so onClick can read it back through getTag.
                audioErrorContainer.setTag(article);
                audioNormalContainer.setTag(article);

                if (article.isAudio && audio != null) {
                    // A chip counts as broken when the size is 0 or less or the URL is empty; then
                    // only the error chip shows, otherwise only the normal chip with the formatted
                    // size.
                    if (audio.audioSize <= 0 || TextUtils.isEmpty(audio.audioUrl)) {
                        // 加载失败
                        audioErrorContainer.setVisibility(View.VISIBLE);
                        // Playing articles get a white earphone on a red background, others a
                        // black one on white; the normal chip also switches its size text between
                        // white and charcoal grey.
                        if (article.isAudioPlaying) {
                            audioErrorIcon.setImageResource(R.drawable.svg_listening_earphone_white);
                            audioErrorContainer.setBackgroundResource(R.drawable.shape_red_bg_15dp);
                        } else {
                            audioErrorIcon.setImageResource(R.drawable.svg_listening_earphone_black);
                            audioErrorContainer.setBackgroundResource(R.drawable.shape_white_bg_15dp);
                        }

                        audioNormalContainer.setVisibility(View.GONE);
                    } else {
                        audioNormalContainer.setVisibility(View.VISIBLE);
                        audioSizeView.setText(AudioUtils.formatFileSize(audio.audioSize));
                        if (article.isAudioPlaying) {
                            audioSizeView.setTextColor(Color.WHITE);
                            audioNormalIcon.setImageResource(R.drawable.svg_listening_earphone_white);
                            audioNormalContainer.setBackgroundResource(R.drawable.shape_red_bg_15dp);
                        } else {
                            audioSizeView.setTextColor(audioSizeView.getContext().getResources().getColor(R.color.charcoal_grey));
                            audioNormalIcon.setImageResource(R.drawable.svg_listening_earphone_black);
                            audioNormalContainer.setBackgroundResource(R.drawable.shape_white_bg_15dp);
                        }

                        audioErrorContainer.setVisibility(View.GONE);
                    }

                    // Duration is shown only for a positive audioTime, whichever chip is visible.
                    if (audio.audioTime > 0) {
                        audioDurationView.setVisibility(View.VISIBLE);
                        audioDurationView.setText(AudioUtils.formatDuration(audio.audioTime));
                    } else {
                        audioDurationView.setVisibility(View.GONE);
                    }
                } else {
                    audioErrorContainer.setVisibility(View.GONE);
                    audioNormalContainer.setVisibility(View.GONE);
                    audioDurationView.setVisibility(View.GONE);
                }

                // Listeners are attached only in this branch; on type 20 and 22 rows the chips
                // stay hidden, so they cannot be tapped there.
                audioNormalContainer.setOnClickListener(this);
                audioErrorContainer.setOnClickListener(this);
            }

            // An impression is reported on every bind, so scrolling a row back into view reports
            // it again. Type 20 reports its special coverage with source type "8", and reports
            // nothing when that object is null.
            if(20 == article.getType()) {
                if(specialCoverageVO != null) {
                    ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                    builder.fromType = channelId;
                    builder.itemId = specialCoverageVO.getId();
                    builder.title = specialCoverageVO.getTitle();
                    builder.sourceType = "8";
                    builder.referrer = "channel_list_headline";
                    builder.action = "01";

                    AnalyticsReporter.reportEvent(builder.build());
                }
            } else if(22 == article.getType()) {
                // Live rows report with source type "9".
                ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                builder.fromType = channelId;
                builder.itemId = article.id;
                builder.title = article.title;
                builder.sourceType = "9";
                builder.referrer = "channel_list_headline";
                builder.action = "01";
                builder.followTopics = getFollowTopics(article);
                AnalyticsReporter.reportEvent(builder.build());
            }else {
                // Other rows report source type "0"; inside a FootballTabFragment the fromType is
                // "football_tab" instead of the channel id.
                if (fragment instanceof FootballTabFragment) {
                    ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                    builder.fromType = "football_tab";
                    builder.itemId = article.id;
                    builder.title = article.title;
                    builder.sourceType = "0";
                    builder.referrer = "channel_list_headline";
                    builder.action = "01";
                    builder.followTopics = getFollowTopics(article);
                    AnalyticsReporter.reportEvent(builder.build());
                } else {
                    ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                    builder.fromType = channelId;
                    builder.itemId = article.id;
                    builder.title = article.title;
                    builder.sourceType = "0";
                    builder.referrer = "channel_list_headline";
                    builder.action = "01";
                    builder.followTopics = getFollowTopics(article);
                    AnalyticsReporter.reportEvent(builder.build());
                }
            }

            // Shows the publisher name or an empty string, so a recycled row never shows the
            // previous publisher.
            if(article.publisher != null) {
                source.setText(article.publisher.name);
            } else {
                source.setText("");
            }
            // Rows of type 22 with subStyle 11 already show the post time in the badge, so the
            // relative time is left blank.
            if(22 == article.getType() && article.subStyle == 11) {
                publishTime.setText("");
            } else {
                publishTime.setText(TimeUtils2.formatRelativeTime(article.postTime, true, false));
            }

            rootView.setTag(article);
            rootView.setOnClickListener(this);

            // For any type, special coverage with a non-empty id replaces the normal content with
            // a "#tips" label; this check runs after the type branches above and does not depend
            // on them.
            if(specialCoverageVO != null && !TextUtils.isEmpty(specialCoverageVO.getId())) {
                contentLayout.setVisibility(View.GONE);
                specialTopicLayout.setVisibility(View.VISIBLE);
                 specialTopicText.setText(String.format("#%s", specialCoverageVO.getTips()));
            } else {
                contentLayout.setVisibility(View.VISIBLE);
                specialTopicLayout.setVisibility(View.GONE);
            }

            // Rows already tapped keep blue-grey text; others are white.
            updateTextColor(article.isClicked);
        }

        /**
         * Set when there is no player, or when the player is not already on this strip with this
         * article; this holder is handed to ScrollToArticleCallback when bind is called.
         */
        boolean pendingPlay;

        @Override
        public void onClick(View v) {
            // Every view with this listener carries the article as its tag, so the cast holds for
            // the row and for both chips.
            ListArticle article = (ListArticle) v.getTag();
            int id = v.getId();

            // The audio path runs only for an article that is not already playing. A missing audio
            // object or an empty URL returns from onClick entirely, skipping navigation and click
            // reporting. Otherwise playback is requested, and the code then falls through to the
            // same navigation as a row tap.
            if (id == R.id.listening_error_container_layout || id == R.id.listening_normal_container_layout) {
                if (!article.isAudioPlaying) {
                    AudioVO audio = article.audioVO;

                    if (audio == null) {
                        return;
                    }

                    if (TextUtils.isEmpty(audio.audioUrl)) {
                        return;
                    }

                    // With no player instance yet, pendingPlay is always set.
                    ListeningPlayer player = PlayerServiceManager.getInstance().player;
                    if (player != null) {
                        List playlist = player.getPlaylist();

                        // The player counts as on this strip only when its source id matches
                        // this list's name and it already contains the article. Otherwise
                        // pendingPlay is set so the callback starts the new playlist.
                        boolean playlistEquals = TextUtils.equals("HEADLINE_HORIZONTAL_LIST" + channelId, player.getSourceId());

                        if (playlistEquals && indexOfArticle(playlist, article.id) != -1) {
                            // 直接切换
                        } else {
                            pendingPlay = true;
                        }
                    } else {
                        pendingPlay = true;
                    }

                    // Bind is requested on every play tap, whether or not the playlist already
                    // matches; the callback receives this holder and the article.
                    PlayerServiceManager.getInstance().bind(new ScrollToArticleCallback(this, article));

                    RxBus.getDefault().post(new DurationEvent(1));

                    String sourceType = "0";

                    ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                    builder.fromType = channelId;
                    builder.itemId = article.id;
                    builder.sourceType = sourceType;
                    builder.referrer = "channel_list_headline";
                    builder.action = "audio_play";
                    builder.actionParam = article.isAudio ? "listen" : null;

                    AnalyticsReporter.reportEvent(builder.build());
                }
            }

            // Rebuilt on every tap, for chips and rows alike: only the audio articles of the whole
            // strip, in strip order, stored under the same name the player's source id and the
            // detail screen use. The local name shadows the field, hence the qualified outer
            // reference.
            List<ListArticle> articles = new ArrayList<>();
            for (ListArticle item : HorizontalListAdapter.this.articles) {
                if (item.isAudio) {
                    articles.add(item);
                }
            }

            PlaylistCache.getInstance().putArticleList("HEADLINE_HORIZONTAL_LIST" + channelId, articles);

            // Marked before navigating so the text turns blue-grey at once and stays that way on
            // later binds through isClicked.
            article.isClicked = true;
            updateTextColor(true);
            SpecialCoverageVOBean specialCoverageVO = article.specialCoverageVO;
            // Special coverage with an id takes precedence over type: it opens the topic screen
            // and passes the article id, or null for type 20. Type 22 opens the live screen.
            // Everything else opens the detail screen with the channel and playlist name.
            if(specialCoverageVO != null && !TextUtils.isEmpty(specialCoverageVO.getId())){
                SpecialTopicActivity.startWithArticleId(activity, specialCoverageVO.getId(), 20 == article.getType() ? null : article.id,
                        "channel_list_headline");
            }else if (22 == article.getType()) {
                YoutubeLiveActivity.start(activity,article.id);
            }else {
                Intent intent = new Intent(activity, NewsDetailActivity.class);
                intent.putExtra("key_news_id", article.id);
                intent.putExtra("channel_id", channelId);
                intent.putExtra("play_list_name", "HEADLINE_HORIZONTAL_LIST" + channelId);
                activity.startActivity(intent);
            }

            // Click events follow the impression rules with action "10": type 20 needs its special
            // coverage object, type 22 uses source "9", and other types use "0".
            if (20 == article.getType()) {
                if (specialCoverageVO != null) {
                    ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                    builder.fromType = channelId;
                    builder.title = specialCoverageVO.getTitle();
                    builder.itemId = specialCoverageVO.getId();
                    builder.sourceType = "8";
                    builder.referrer = "channel_list_headline";
                    builder.action = "10";
                    AnalyticsReporter.reportEvent(builder.build());
                }
            } else if(22 == article.getType()){
                ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                builder.fromType = channelId;
                builder.itemId = article.id;
                builder.title = article.title;
                builder.sourceType = "9";
                builder.referrer = "channel_list_headline";
                builder.action = "10";
                builder.followTopics = getFollowTopics(article);

                AnalyticsReporter.reportEvent(builder.build());
            }else {
                String sourceType;
                sourceType = "0";

                // Other clicks also carry "listen" for audio articles, and use fromType
                // "football_tab" inside a FootballTabFragment.
                if (fragment instanceof FootballTabFragment) {
                    ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                    builder.fromType = "football_tab";
                    builder.itemId = article.id;
                    builder.title = article.title;
                    builder.sourceType = sourceType;
                    builder.referrer = "channel_list_headline";
                    builder.action = "10";
                    builder.actionParam = article.isAudio ? "listen" : null;
                    builder.followTopics = getFollowTopics(article);
                    AnalyticsReporter.reportEvent(builder.build());
                } else {
                    ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                    builder.fromType = channelId;
                    builder.itemId = article.id;
                    builder.title = article.title;
                    builder.sourceType = sourceType;
                    builder.referrer = "channel_list_headline";
                    builder.action = "10";
                    builder.actionParam = article.isAudio ? "listen" : null;
                    builder.followTopics = getFollowTopics(article);
                    AnalyticsReporter.reportEvent(builder.build());
                }
            }
        }


        /**
         * A linear scan returning the first index whose id equals the given one; a null or empty
         * list, or a null id, gives -1.
         */
        private int indexOfArticle(List<ListArticle> articles, String id) {
            if (articles == null || articles.isEmpty() || id == null) {
                return -1;
            }

            for (int i = 0;i < articles.size(); i++) {
                ListArticle ar = articles.get(i);
                if (TextUtils.equals(id, ar.id)) {
                    return i;
                }
            }

            return -1;
        }

        /**
         * Applies one colour to title, source and time: blue grey when selected, white otherwise.
         */
        private void updateTextColor(boolean isSelected) {
            int selectedTextColor = App.instance.getResources().getColor(isSelected ? R.color.blue_grey : R.color.white);
            title.setTextColor(selectedTextColor);
            source.setTextColor(selectedTextColor);
            publishTime.setTextColor(selectedTextColor);
        }

        @Override
        public final void bindPayloads(List<Object> payloads) {
        }

        @Override
        public final void refresh() {
        }
    }
}
