/*
 * Lists related articles in a RecyclerView, each row showing image, title, publisher and an audio
 * chip, and opens NewsDetailActivity on a tap. A tap on the audio chip of an article that is not
 * playing also feeds the shared ListeningPlayer: when the article is missing from the current
 * playlist, the holder requests the feed audio list and arms loadLatch, then binds the player,
 * loads the article under the "RELATED_LIST" plus channelId playlist name and counts the latch
 * down. Only after that countdown does AwaitLatchAndDeliverTask, running on AudioExecutor, pass
 * the fetched list to DeliverAudioListTask on the main thread.
 */
package com.fentedex.news.adapter;

import com.fentedex.news.adapter.FollowListContract.DataCallback;
import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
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
import com.fentedex.news.listening.DurationEvent;
import com.fentedex.news.listening.ListeningPlayer;
import com.fentedex.news.listening.player.AudioExecutor;
import com.fentedex.news.listening.player.PlayerServiceManager;
import com.fentedex.news.listening.util.AudioUtils;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.newsdetail.NewsDetailActivity;
import com.fentedex.news.service.ImageLoader;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.util2.ServiceLocator;
import com.fentedex.news.widget.base.exposure.view.ExCardView;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public final class RelatedNewsAdapter extends RecyclerView.Adapter {

    /**
     * Chooses the referrer in both exposure and click reports: "comment_recommend" when true,
     * "list_related" otherwise.
     */
    public boolean articlesChanged;

    /**
     * Owned by the adapter; setArticles copies the caller's items into it, so later changes to the
     * caller's list do not show up here.
     */
    private List<ListArticle> articles = new ArrayList<>();
    private Activity activity;
    private Fragment fragment;
    /**
     * Used only to load each row's thumbnail.
     */
    private ImageLoader audioService = ServiceLocator.getService(ImageLoader.class);
    /**
     * Copied into every holder and used as fromType in reports, as the channel extra and as the
     * playlist name suffix.
     */
    private String channelId;

    public RelatedNewsAdapter(Fragment fragment, Activity activity, String channelId) {
        this.activity = activity;
        this.fragment = fragment;
        this.channelId = channelId;
    }

    @Override
    public final int getItemCount() {
        return articles.size();
    }

    public final void setArticles(List<ListArticle> articles) {
        // Clearing before addAll replaces the list rather than appending to it;
        // notifyDataSetChanged then rebinds every visible row.
        this.articles.clear();
        this.articles.addAll(articles);
        notifyDataSetChanged();
    }

    /**
     * Binding is delegated to the holder's onPositionChanged, which reads the article at that
     * position from this adapter's list.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ArticleViewHolder2) holder).onPositionChanged(position);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_related_news, parent, false);
        return new RelatedNewsViewHolder(activity, fragment, view);
    }

    // Released once the player is bound, so the fetched audio list is delivered after that
    CountDownLatch loadLatch;

    /**
     * Holds one row's views; it is also the click listener for the row and both audio chips, and
     * carries the pendingPlayAdd flag from the tap to the player bind callback.
     */
    final class RelatedNewsViewHolder extends ArticleViewHolder2 implements View.OnClickListener {

        CardView rootView;
        AppCompatImageView newsImage;
        TextView titleView;
        TextView authorView;

        private View audioErrorContainer;
        private View audioNormalContainer;

        private ImageView errorEarphoneView;
        private ImageView normalEarphoneView;

        private TextView audioSizeView;
        private TextView audioDurationView;

        /**
         * Set when the tapped article had to be fetched; the bind callback loads the article only
         * when this is true and then clears it.
         */
        private boolean pendingPlayAdd;

        public RelatedNewsViewHolder(@NonNull Activity activity,
                                     @NonNull Fragment fragment,
                                     @NonNull View itemView) {
            super(activity, fragment, itemView);
            // Fills the holder's inherited channelId, which DeliverAudioListTask reads to build
            // the same playlist name used by loadArticle.
            channelId = RelatedNewsAdapter.this.channelId;
        }

        @Override
        public final void refresh() {
        }

        @Override
        public final void bindPayloads(List payloads) {
        }

        @Override
        public final void initView(@NonNull View view) {

            rootView = view.findViewById(R.id.root_view);
            newsImage = view.findViewById(R.id.iv_news);
            titleView = view.findViewById(R.id.tv_title);
            authorView = view.findViewById(R.id.tv_author);

            audioErrorContainer = itemView.findViewById(R.id.listening_error_container_layout);
            audioNormalContainer = itemView.findViewById(R.id.listening_normal_container_layout);

            errorEarphoneView = itemView.findViewById(R.id.listening_error_earphone_view);
            normalEarphoneView = itemView.findViewById(R.id.listening_normal_earphone_view);

            audioSizeView = itemView.findViewById(R.id.listening_size_view);
            audioDurationView = itemView.findViewById(R.id.listening_duration_view);

            // Both audio containers route to onClick; the root card gets its listener on each
            // bind.
            audioErrorContainer.setOnClickListener(this);
            audioNormalContainer.setOnClickListener(this);
        }

        @Override
        public final void onPositionChanged(int position) {

            final ListArticle article = articles.get(position);

            // The tag carries the bound article to onClick, which reads it back for the click
            // report and the detail screen.
            rootView.setTag(article);

            // Resetting to the placeholder first keeps a recycled row from showing the previous
            // article's picture; only the first image URL is loaded.
            newsImage.setImageResource(R.drawable.ic_default);
            if (article.imgUrls != null && !article.imgUrls.isEmpty()) {
                String imgUrl = article.imgUrls.get(0);
                audioService.loadImage(newsImage.getContext(), imgUrl, newsImage,
                        R.drawable.ic_default, R.drawable.ic_default);
            }
            titleView.setText(article.title);
            authorView.setText(article.publisher.name);

            rootView.setOnClickListener(this);
            if (itemView instanceof ExCardView) {
                ExCardView exCardView = (ExCardView) itemView;
                // Exposure report for this row: action "01" here versus "10" for a click, with
                // actionParam "listen" only for audio articles.
                ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                builder.itemId = article.id;
                builder.progress = article.title;
                builder.fromType = channelId;
                builder.action = "01";
                builder.actionParam = article.isAudio ? "listen" : null;
                builder.referrer = articlesChanged ? "comment_recommend" : "list_related";
                builder.sourceType = "0";
                exCardView.setViewReportBuilder(builder);
            }

            final AudioVO audioVO = article.audioVO;
            // Non-audio articles, or audio ones without an AudioVO, hide both chips and the
            // duration.
            if (!article.isAudio || audioVO == null) {
                audioErrorContainer.setVisibility(View.GONE);
                audioNormalContainer.setVisibility(View.GONE);
                audioDurationView.setVisibility(View.GONE);
            } else {
                // The chip tags let onClick identify the article when a chip rather than the card
                // is tapped.
                audioErrorContainer.setTag(article);
                audioNormalContainer.setTag(article);

                // A zero or negative size, or an empty URL, selects the error chip; otherwise the
                // normal chip shows the formatted size.
                if (audioVO.audioSize <= 0.0f || TextUtils.isEmpty(audioVO.audioUrl)) {
                    audioErrorContainer.setVisibility(View.VISIBLE);

                    if (article.isAudioPlaying) {
                        errorEarphoneView.setImageResource(R.drawable.svg_listening_earphone_white);
                        audioErrorContainer.setBackgroundResource(R.drawable.shape_red_bg_15dp);
                    } else {
                        normalEarphoneView.setImageResource(R.drawable.svg_listening_earphone_black);
                        audioNormalContainer.setBackgroundResource(R.drawable.shape_white_bg_15dp);
                    }

                    audioNormalContainer.setVisibility(View.GONE);
                } else {
                    audioNormalContainer.setVisibility(View.VISIBLE);
                    audioSizeView.setText(AudioUtils.formatFileSize(audioVO.audioSize));

                    // Playing articles get the red chip with white text and icon; the rest get the
                    // white chip with charcoal text.
                    if (article.isAudioPlaying) {
                        audioSizeView.setTextColor(0xffffffff);
                        normalEarphoneView.setImageResource(R.drawable.svg_listening_earphone_white);
                        audioNormalContainer.setBackgroundResource(R.drawable.shape_red_bg_15dp);
                    } else {
                        audioSizeView.setTextColor(audioSizeView.getContext().getResources().getColor(R.color.charcoal_grey));
                        normalEarphoneView.setImageResource(R.drawable.svg_listening_earphone_black);
                        audioNormalContainer.setBackgroundResource(R.drawable.shape_white_bg_15dp);
                    }

                    audioErrorContainer.setVisibility(View.GONE);
                }

                // The duration shows only for a positive audioTime.
                if (audioVO.audioTime <= 0L) {
                    audioDurationView.setVisibility(View.GONE);
                } else {
                    audioDurationView.setVisibility(View.VISIBLE);
                    audioDurationView.setText(AudioUtils.formatDuration(audioVO.audioTime));
                }
            }

            // Titles and authors of articles already opened are drawn in blue-grey, others in
            // dark.
            applyClickedState(article.isClicked);
        }

        private void applyClickedState(boolean isClicked) {
            int color = App.instance.getResources().getColor(isClicked ? R.color.blue_grey : R.color.dark);
            titleView.setTextColor(color);
            authorView.setTextColor(color);
        }

        @Override
        public final void onClick(View v) {

            // Both the card and the chips carry the bound article as tag, so the same article is
            // read whichever view was tapped.
            final ListArticle article = (ListArticle) v.getTag();
            int id = v.getId();
            if (id == R.id.listening_error_container_layout || id == R.id.listening_normal_container_layout) {

                // A tap on a chip whose article is already playing skips the player work and just
                // opens the article below.
                if (!article.isAudioPlaying) {
                    final AudioVO audioVO = article.audioVO;
                    // These returns leave onClick entirely, so a chip without an audio URL opens
                    // nothing and records no click.
                    if (audioVO == null) {
                        return;
                    }

                    if (TextUtils.isEmpty(audioVO.audioUrl)) {
                        return;
                    }

                    // Fetching is needed when no player exists yet or when the article id is
                    // missing from its playlist; in both cases pendingPlayAdd is armed for the
                    // bind callback.
                    ListeningPlayer player = PlayerServiceManager.getInstance().player;
                    if (player != null) {
                        if (indexOfArticle(player.getPlaylist(), article.id) == -1) {
                            loadFeedAudioList(article);
                            pendingPlayAdd = true;
                        }
                    } else {
                        loadFeedAudioList(article);
                        pendingPlayAdd = true;
                    }

                    // The lambda passed to bind receives the player; it adds the article if
                    // pending, releases the latch, then jumps to the article.
                    PlayerServiceManager.getInstance().bind(player1 -> {

                        if (pendingPlayAdd) {
                            player1.loadArticle("RELATED_LIST" + channelId, article);
                            pendingPlayAdd = false;
                        }

                        // Counting down here releases AwaitLatchAndDeliverTask, so the fetched
                        // list reaches the player only after loadArticle.
                        if(loadLatch != null) {
                            loadLatch.countDown();
                        }

                        // When the article is in the playlist, its index is handed to the player
                        // before resume().
                        int indexOfArticle = indexOfArticle(player1.getPlaylist(), article.id);
                        // Example: playlist [a, b, c] and article b give index 1, so seekToItem(1)
                        // then resume() plays b.
                        if (indexOfArticle != -1) {
                            player1.seekToItem(indexOfArticle);
                            player1.resume();
                        }
                    });

                    // Posted on every chip tap that passes the checks above, after the bind
                    // request.
                    RxBus.SingletonHolder.getInstance().post(new DurationEvent(1));
                }
            }

            // Chip taps fall through to here as well, so every accepted tap marks the article
            // clicked, reports it and opens the detail screen.
            ListArticle listArticle = (ListArticle) rootView.getTag();
            listArticle.isClicked = true;
            applyClickedState(true);

            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
            builder.itemId = listArticle.id;
            builder.progress = listArticle.title;
            builder.fromType = channelId;
            builder.action = "10";
            builder.referrer = articlesChanged ? "comment_recommend" : "list_related";
            builder.sourceType = "0";
            builder.actionParam = listArticle.isAudio ? "listen" : null;
            AnalyticsReporter.reportEvent(builder.build());

            logClickEvent(listArticle.id);
            AnalyticsReporter.logEvent("news_clicked", "channel", channelId);
            Intent intent = new Intent(activity, NewsDetailActivity.class);
            intent.putExtra("key_news_id", listArticle.id);
            intent.putExtra("channel_id", channelId);
            intent.putExtra("key_like_number", listArticle.likeNum);
            // Passes the same playlist name that loadArticle used.
            intent.putExtra("play_list_name", "RELATED_LIST" + channelId);
            activity.startActivity(intent);
        }

        /**
         * Linear search by id with TextUtils.equals; returns -1 for a null or empty playlist, a
         * null id, or no match.
         */
        private int indexOfArticle(List<ListArticle> playlist, String articleId) {
            if (playlist == null || playlist.isEmpty() || articleId == null) {
                return -1;
            }

            for (int i = 0; i < playlist.size(); i++) {
                ListArticle article = playlist.get(i);
                if (TextUtils.equals(articleId, article.id)) {
                    return i;
                }
            }

            return -1;
        }

        private void loadFeedAudioList(ListArticle article) {
            // A fresh latch per fetch replaces any earlier one on the adapter; it stays closed
            // until the bind callback in onClick counts it down.
            loadLatch = new CountDownLatch(1);

            String feedId = article.id;
            DataCallback callback = new DataCallback() {
                @Override
                public final void onGetData(Object data) {
                    List list = (List) data;
                    AudioExecutor.getInstance().executor.execute(
                            new AwaitLatchAndDeliverTask(RelatedNewsAdapter.this, RelatedNewsViewHolder.this, list));
                }

                @Override
                public final void onFailure(Throwable ex) {

                }
            };
            ApiService apiService = ApiFactory.createService(ApiService.class);
            // The request is keyed by the tapped article's id; FeedAudioCallback calls onGetData
            // only for a successful response with bizCode 10000.
            apiService.getFeedAudioList(feedId).enqueue(new FeedAudioCallback(this, callback));
        }
    }
}
