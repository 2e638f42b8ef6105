/*
 * Base view holder for article rows in news feeds. bind or bindWithPayload copies the row's data,
 * channel id and presenter into fields, then hands off to a subclass's refresh or bindPayloads.
 * Full binds also wire exposure reporting and a topic or special-coverage tag. Subclasses get
 * shared actions: opening an article, playing its audio through the shared player, and building
 * analytics reports whose referrer comes from getReportSource. Most of these helpers read the
 * presenter and channelId fields, so they rely on a bind having run first.
 */
package com.fentedex.news.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fentedex.common.util.DensityUtils;
import com.fentedex.news.App;
import com.fentedex.news.adapter.FollowListContract;
import com.fentedex.news.adapter.HeadlineListPresenter;
import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.remoteconfig.RemoteConfigManager;
import com.fentedex.news.data.AudioVO;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.RelatedTopicsBean;
import com.fentedex.news.follow.homepage.NewsTopicHomepageActivity;
import com.fentedex.news.football.presenter.NewsAdapterPresenter;
import com.fentedex.news.listening.DurationEvent;
import com.fentedex.news.listening.ListeningPlayer;
import com.fentedex.news.listening.player.AudioExecutor;
import com.fentedex.news.listening.player.PlayerServiceManager;
import com.fentedex.news.listening.player.PlaylistCache;
import com.fentedex.news.listening.presenter.ListenChannelPresenter;
import com.fentedex.news.listening.presenter.ListenHomePresenter;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.newsdetail.NewsDetailActivity;
import com.fentedex.news.service.ImageLoader;
import com.fentedex.news.specialtopic.SpecialTopicActivity;
import com.fentedex.news.specialtopic.feed.SpecialTopicPresenter;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.util2.ServiceLocator;
import com.fentedex.news.widget.ConfigurableRoundRectSpan;
import com.fentedex.news.widget.base.exposure.view.report.ExposureView;
import com.transsnet.news.more.common.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ArticleViewHolder2<T extends BaseData> extends RecyclerView.ViewHolder {
    /**
     * With access order off, iteration and eviction follow insertion order. Once a put takes the
     * size past maxSize (1000), the earliest inserted key is dropped, so the 1001st distinct put
     * evicts the first. Putting an existing key again does not move it.
     */
    private static final class LruMap<K, V> extends LinkedHashMap<K, V> {
        private int maxSize = 1000;

        public LruMap() {
            super(100, 0.75f, false);
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > maxSize;
        }
    }

    public String channelId;
    protected FollowListContract.ArticlePresenter presenter;

    /**
     * Field initializers run before the constructor body, so this is already set when initView is
     * called.
     */
    protected ImageLoader appService = ServiceLocator.getService(ImageLoader.class);

    protected boolean enabled;
    private boolean audioLoadPending;
    private static LruMap<String, String> sCache = new LruMap<>();
    /**
     * Most recent feed-audio request, replaced on each loadFeedAudioList; playAudio cancels it
     * before a new play.
     */
    private Call<BaseResponse<List<ListArticle>>> call;

    /**
     * Null until the first feed-audio load, then a fresh one-count latch per load, counted down
     * once the bound player has loaded.
     */
    CountDownLatch latch;

    protected Activity activity;
    protected Fragment fragment;
    protected T data;

    public ArticleViewHolder2(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(itemView);
        this.fragment = fragment;
        this.activity = activity;
        // initView runs inside this superclass constructor, so a subclass's own field initializers
        // have not run yet when it is called.
        initView(itemView);
    }

    public abstract void initView(@NonNull View itemView);

    public final void bind(int position, FollowListContract.ArticlePresenter presenter) {
        // The fields are assigned first because getReportSource and the report builders read
        // presenter and channelId.
        data = (T) presenter.getData(position);
        enabled = RemoteConfigManager.isFeatureDisabled();
        channelId = presenter.getChannelId();
        this.presenter = presenter;

        if (data instanceof ListArticle) {
            ListArticle article = (ListArticle) data;

            if (itemView instanceof ExposureView) {
                ExposureView exposureView = (ExposureView) itemView;

                // createExposureReport is overridable. A null return leaves whatever builder the
                // view already had.
                ReportEvent.ReportEventBuilder reportBuilder = createExposureReport(article);
                if (reportBuilder != null)
                    exposureView.setViewReportBuilder(reportBuilder);
            }

        }

        // Special coverage
        final View topicParent = itemView.findViewById(R.id.layout_topic);
        // Each full bind hides the tag first, so a recycled view never keeps a previous row's tag.
        // Special coverage takes precedence over related topics.
        if (data instanceof ListArticle && topicParent != null) {
            topicParent.setVisibility(View.GONE);
            ListArticle article = (ListArticle) data;
            if (article.specialCoverageVO != null) {
                topicParent.setVisibility(View.VISIBLE);
                TextView topicName = itemView.findViewById(R.id.topic_name);
                topicName.setText(String.format("#%s", article.specialCoverageVO.getTips()));
                topicName.setTextColor(topicName.getResources().getColor(R.color.sp));
                topicName.setBackground(topicParent.getResources().getDrawable(R.drawable.bg_special_topic));
                // The old listener is cleared so that inside SpecialTopicActivity the tag is shown
                // but does nothing when tapped.
                topicParent.setOnClickListener(null);
                if (!(activity instanceof SpecialTopicActivity)) {
                    topicParent.setOnClickListener(v -> SpecialTopicActivity.startWithArticle(
                            activity,
                            article.specialCoverageVO.getId(),
                            19 == article.getType() ? null : article,
                            getReportSource()
                    ));
                }
            } else {
                boolean ignoreTopic = false;
                if (presenter instanceof NewsAdapterPresenter) {
                    int newsListType = ((NewsAdapterPresenter) presenter).newsListType;
                    // Follow-page lists of type 3 or 4 never show the related-topic tag.
                    ignoreTopic = newsListType == 3 || newsListType == 4;
                }
                if (ignoreTopic || article.topicVO == null || article.topicVO.getTopicList() == null || article.topicVO.getTopicList().isEmpty()) {
                    topicParent.setVisibility(View.GONE);
                } else {
                    topicParent.setVisibility(View.VISIBLE);
                    TextView topicName = itemView.findViewById(R.id.topic_name);
                    // Only the first related topic is shown, even when the list has several.
                    RelatedTopicsBean relatedTopic = article.topicVO.getTopicList().get(0);
                    topicName.setText(String.format("#%s", relatedTopic.getTopicName()));
                    topicName.setTextColor(topicName.getResources().getColor(R.color.charcoal_grey));
                    topicName.setBackground(topicParent.getResources().getDrawable(R.drawable.bg_pale_grey_11));
                    topicParent.setOnClickListener(v -> {
                        ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                        builder.fromType = channelId;
                        builder.itemId = relatedTopic.getTopicId();
                        builder.sourceType = "2";

                        builder.action = "open_follow_page";
                        builder.referrer = getReportSource();
                        AnalyticsReporter.reportEvent(builder.build());

                        NewsTopicHomepageActivity.start(activity, relatedTopic.getTopicId());
                    });
                }
            }
        }

        // Runs last, after the data and the tag are in place.
        refresh();
    }

    /**
     * A lighter rebind: no exposure builder, no tag setup and no refresh; the subclass applies
     * only the payload changes.
     */
    public final void bindWithPayload(int position, FollowListContract.ArticlePresenter presenter, List<Object> payloads) {
        data = (T) presenter.getData(position);
        enabled = RemoteConfigManager.isFeatureDisabled();
        channelId = presenter.getChannelId();
        this.presenter = presenter;
        bindPayloads(payloads);
    }

    /**
     * @param payloads: a list of payloads
     */
    public abstract void bindPayloads(List<Object> payloads);

    public abstract void refresh();

    public void onPositionChanged(int position) {
    }

    /**
     * log click event
     *
     * @param newsId news id
     */
    protected static void logClickEvent(String newsId) {
        // Logs only for ids the remote config marks. The variant comes from the "latest_news_a"
        // preference, and a missing preference counts as the b variant.
        if (RemoteConfigManager.isLatestNewsId(newsId)) {
            boolean aVar = App.preferenceStore.getBoolean("latest_news_a", false);
            AnalyticsReporter.logEvent(aVar ? "event_a_click" : "event_b_click");
        }
    }

    protected void openArticle(ListArticle article) {
        openArticleInternal(article, false);
    }

    /**
     * The article is marked clicked in the model and in the presenter before any navigation, so a
     * redirect to the special topic page still records the click.
     */
    protected final void openArticleInternal(ListArticle article, boolean ignoreSpecialTopic) {
        article.isClicked = true;
        presenter.setClicked(article.id, true);
        logClickEvent(article.id);
        AnalyticsReporter.logEvent("news_clicked", "channel", channelId);
        // The redirect happens only when the article has a non-empty coverage id, the caller did
        // not ask to skip it, and we are not already on a special topic page. In that case neither
        // the detail page nor the click report follows.
        if (!ignoreSpecialTopic && article.specialCoverageVO != null && !TextUtils.isEmpty(article.specialCoverageVO.getId()) && !(activity instanceof SpecialTopicActivity)) {
            SpecialTopicActivity.startWithArticle(activity, article.specialCoverageVO.getId(), article, getReportSource());
            return;
        }
        // load play list cache eagerly
        PlaylistCache.getInstance().putArticleList(presenter.getPlayListName(), presenter.getAudioArticleList());
        Intent intent = createDetailIntent(article);
        // The listening channel starts from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK. Other channels go through the fragment, so its onActivityResult
        // sees request code 123.
        if (TextUtils.equals(channelId, "listening")) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getInstance().startActivity(intent);
        } else {
            fragment.startActivityForResult(intent, 123);
        }
        ReportEvent.ReportEventBuilder builder = createClickReport(article);
        if (builder != null) {
            AnalyticsReporter.reportEvent(builder.build());
        }
    }

    /**
     * title to display, with the latest-news variant title when enabled
     */
    static String getDisplayTitle(ListArticle article) {
        String title = article.title;
        // The show event is logged on every call, so each rebind of a marked article logs again.
        if (RemoteConfigManager.isLatestNewsId(article.id)) {
            final boolean a = App.preferenceStore.getBoolean("latest_news_a", false);
            if (a) {
                final String latestNewsTitle = RemoteConfigManager.getLatestNewsTitle(article.id);
                if (!TextUtils.isEmpty(latestNewsTitle)) {
                    title = latestNewsTitle;
                }
            }
            AnalyticsReporter.logEvent(a ? "event_a_show" : "event_b_show");
        }
        return title;
    }

    public static CharSequence buildSubTitle(ListArticle article, String title) {
        String subTitle = article.getSubTitle();
        // Empty or null subtitle returns the plain title with no spans.
        if (TextUtils.isEmpty(subTitle)) {
            return title;
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        int clip = Color.parseColor("#ffeff1");
        int corner = DensityUtils.dp2px(App.getInstance(), 4);

        int textColor = Color.parseColor("#ff3a4f");
        int textSize = DensityUtils.dp2px(App.getInstance(), 10.0F);
        ConfigurableRoundRectSpan roundRectSpan = new ConfigurableRoundRectSpan(clip, corner, textColor, textSize);
        roundRectSpan.verticalPadding = DensityUtils.dp2px(App.getInstance(), 4);
        roundRectSpan.horizontalPadding = DensityUtils.dp2px(App.getInstance(), 5);

        SpannableString ss = new SpannableString(subTitle);
        // With subtitle "Live" and title "Goal" the result is "Live Goal", with the rounded badge
        // covering characters 0 to 4 only. SPAN_INCLUSIVE_EXCLUSIVE keeps the trailing space and
        // title outside the badge.
        ss.setSpan(roundRectSpan, 0, subTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.append(ss).append(" ");
        ssb.append(title);

        return ssb;
    }

    /**
     * builds the intent that opens the news detail page
     */
    protected Intent createDetailIntent(ListArticle article) {
        Intent intent = new Intent(activity, NewsDetailActivity.class);
        intent.putExtra("key_news_id", article.id);
        intent.putExtra("channel_id", channelId);
        intent.putExtra("key_like_number", article.likeNum);
        intent.putExtra("article", article);
        intent.putExtra("play_list_name", presenter.getPlayListName());

        return intent;
    }

    /**
     * Returns silently without a presenter, when already playing, or without an audio URL.
     */
    protected final void playAudio(ListArticle article) {
        if (presenter == null)
            return;

        if (article.isAudioPlaying)
            return;//already playing, just return

        AudioVO audioVO = article.audioVO;
        if (audioVO == null)
            return;

        if (TextUtils.isEmpty(audioVO.audioUrl))
            return;

        // Only a request that was already enqueued is cancelled; its callback then sees isCanceled
        // and drops the response.
        if (call != null && call.isExecuted())
            call.cancel();

        // audioLoadPending becomes true when there is no player yet, or when the player holds
        // another source or lacks this article. For feed audio lists that case also starts a fetch
        // of the article's feed list. When the player already has this source and article, nothing
        // reloads and only the seek below runs.
        ListeningPlayer player = PlayerServiceManager.getInstance().player;
        if (player != null) {
            List<ListArticle> currentList = player.getPlaylist();
            if (presenter.isFeedAudioList()) {
                if (!TextUtils.equals(player.getSourceId(), presenter.getPlayListName()) ||
                        indexOfArticle(currentList, article.id) == -1) {
                    loadFeedAudioList(article);
                    audioLoadPending = true;
                }
            } else {
                if (!TextUtils.equals(player.getSourceId(), presenter.getPlayListName()) ||
                        indexOfArticle(currentList, article.id) == -1) {
                    audioLoadPending = true;
                }
            }
        } else {
            if (presenter.isFeedAudioList())
                loadFeedAudioList(article);
            audioLoadPending = true;
        }

        // The callback loads the article or the presenter's whole audio list only if a load is
        // pending, then clears the flag so a later bind does not reload.
        PlayerServiceManager.getInstance().bind(boundPlayer -> {
            if (audioLoadPending) {
                if (presenter.isFeedAudioList()) {
                    boundPlayer.loadArticle(presenter.getPlayListName(), article);
                } else {
                    boundPlayer.loadPlaylist(presenter.getPlayListName(), presenter.getAudioArticleList());
                }
                audioLoadPending = false;
            }
            // The count-down comes after the load, so anything awaiting the latch runs against a
            // player that already has this article.
            if (latch != null) {//unblock pending
                latch.countDown();
            }

            // Seeks only if the article is in the player's list by now. For example, after
            // loadPlaylist it is found at its index in the presenter's audio list and resumed
            // there.
            int position = indexOfArticle(boundPlayer.getPlaylist(), article.id);
            if (position != -1) {
                boundPlayer.seekToItem(position);
                boundPlayer.resume();
            }
        });

        // Posted on every accepted play, whether or not the player was reloaded.
        RxBus.SingletonHolder.getInstance().post(new DurationEvent(1));
        //report event
        ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
        builder.fromType = channelId;
        builder.itemId = article.id;
        builder.sourceType = "0";
        builder.referrer = getReportSource();
        builder.action = "audio_play";
        builder.readTime = 0L;
        builder.actionParam = article.isAudio ? "listen" : null;
        AnalyticsReporter.reportEvent(builder.build());
    }

    private void loadFeedAudioList(ListArticle article) {
        // A new latch per fetch, so the count-down in playAudio's player callback releases only
        // the task of the latest request.
        latch = new CountDownLatch(1);

        Call<BaseResponse<List<ListArticle>>> c = ApiFactory.createService(ApiService.class).getFeedAudioList(article.id);
        c.enqueue(new ResultCallback() {
            @Override
            public void onResponse(@Nullable Call<BaseResponse<List<ListArticle>>> call,
                                   @Nullable Response<BaseResponse<List<ListArticle>>> response) {
                // A cancelled request is dropped, so a superseded fetch never updates the player.
                if (call != null && call.isCanceled())
                    return;

                if (response != null && response.isSuccessful()) {
                    final BaseResponse<List<ListArticle>> body = response.body();
                    // Only a successful response whose body has bizCode 10000 is used.
                    if (body != null && body.bizCode == 10000) {
                        List<ListArticle> mAudioArticleList = body.data;//load data

                        // Handed to the audio executor rather than run on the callback thread.
                        AudioExecutor.getInstance().executor.execute(new AwaitingNotifyTask(this, mAudioArticleList));

                    }
                }
            }

            final void playAutoPlayList(ListeningPlayer player, List mAudioArticleList) {
                // Replaces the player's list under the presenter's play-list name with the fetched
                // feed list.
                player.updatePlaylist(presenter.getPlayListName(), mAudioArticleList, false);
            }

            @Override
            public void onFailure(@Nullable Call<BaseResponse<List<ListArticle>>> call,
                                  @Nullable Throwable t) {

            }
        });

        // Stored after enqueue so the next playAudio can cancel this request.
        call = c;
    }

    /**
     * The feed audio list's response handler; AwaitingNotifyTask waits on its holder's latch and
     * then hands the list on through onResult.
     */
    abstract class ResultCallback implements Callback<BaseResponse<List<ListArticle>>> {
        final ArticleViewHolder2<T> holder = ArticleViewHolder2.this;

        final void onResult(ListeningPlayer player, List items) {
            playAutoPlayList(player, items);
        }

        abstract void playAutoPlayList(ListeningPlayer player, List items);
    }

    /**
     * find article in the playList
     */
    private static int indexOfArticle(List<ListArticle> playList, String articleId) {
        // Linear scan returning the first matching id. For ids [a, b, c] and "b" it returns 1; a
        // null or empty list or a null id gives -1.
        if (playList == null || playList.isEmpty() || articleId == null) {
            return -1;
        } else {
            for (int i = 0; i < playList.size(); i++) {
                if (TextUtils.equals(articleId, playList.get(i).id)) {
                    return i;
                }
            }
            return -1;
        }
    }

    @NonNull
    protected final String getReportSource() {
        // Presenter types are checked before channelId, so a follow channel shown by one of these
        // presenters gets the presenter's source. For example, a ListenChannelPresenter with
        // sub-channel "x" gives "listen_list_x".
        if (presenter instanceof ListenHomePresenter) {
            return "listen_home";
        } else if (presenter instanceof ListenChannelPresenter) {
            return "listen_list_" + ((ListenChannelPresenter) presenter).getSubChannelId();
        } else if (presenter instanceof HeadlineListPresenter) {
            return "headline_list";
        } else if (presenter instanceof SpecialTopicPresenter) {
            return "special_topic";
        } else if (presenter instanceof NewsAdapterPresenter) {
            int newsListType = ((NewsAdapterPresenter) presenter).newsListType;
            if (newsListType == 3)
                return "follow_page_hot";
            else if (newsListType == 4)
                return "follow_page_latest";
            else if (newsListType == 5)
                return "special_topic_readmore";
            else
                return "follow_page";
        } else if ("follow".equals(channelId)) {
            return "follow_list";
        }

        return "channel_list";
    }

    protected final boolean isSpecialTopicFeed() {
        // True for both special topic presenters and NewsAdapterPresenter, whatever its list type.
        return presenter instanceof SpecialTopicPresenter
                || presenter instanceof NewsAdapterPresenter;
    }

    protected ReportEvent.ReportEventBuilder createExposureReport(ListArticle article) {
        // Exposure uses action "01" and carries the title in progress and the special coverage id
        // in title.
        ReportEvent.ReportEventBuilder b = new ReportEvent.ReportEventBuilder();
        b.itemId = article.id;
        b.progress = article.title;
        b.action = "01";
        b.referrer = getReportSource();
        b.fromType = channelId;
        b.actionParam = article.isAudio ? "listen" : null;
        b.sourceType = "0";
        b.title = getSpecialCoverageId(article);
        return b;
    }

    protected ReportEvent.ReportEventBuilder createClickReport(ListArticle article) {
        // Click reports use action "10" with read time zero. Like exposure, they carry the special
        // coverage id in title.
        ReportEvent.ReportEventBuilder b = new ReportEvent.ReportEventBuilder();
        b.fromType = channelId;
        b.itemId = article.id;
        b.sourceType = "0";
        b.referrer = getReportSource();
        b.action = "10";
        b.readTime = 0L;
        b.actionParam = article.isAudio ? "listen" : null;
        b.title = getSpecialCoverageId(article);
        return b;
    }

    /**
     * The ids of the labels that the article follows, comma separated, or null when it has none.
     */
    @Nullable
    protected static String getFollowTopics(ListArticle article) {
        // For labels with ids a and b the result is "a,b"; the separator is skipped before the
        // first id.
        if (article == null || article.follows == null || article.follows.isEmpty()) {
            return null;
        }
        StringBuilder ids = new StringBuilder();
        for (FollowLabelData label : article.follows) {
            ids.append(ids.length() == 0 ? "" : ",").append(label.id);
        }
        return ids.toString();
    }

    /**
     * What a report's progress field carries for an article: its title.
     */
    protected static String getProgress(ListArticle article) {
        return article.title;
    }

    @Nullable
    protected static String getSpecialCoverageId(ListArticle article) {
        // Null for a null article or one without special coverage.
        if (article != null && article.specialCoverageVO != null) {
            return article.specialCoverageVO.getId();
        }

        return null;
    }


}
