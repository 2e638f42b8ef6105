/*
 * Displays one vote and keeps its option counts current. onCreate reads the VoteData from the
 * arguments and starts two listeners: a local broadcast receiver and an RxBus subscription. Once
 * the view exists, bindData fills the title, description, picture, like/share bar, option list and
 * topic chip. Option flags and percentages are written straight into the option beans of the held
 * voteData, first by initOptions and later by updateOptions when a matching VoteHolder event
 * arrives. Both listeners live from onCreate to onDestroy, so they outlive the view, while
 * updateOptions reaches ryVoteOption, which is set only in onViewCreated.
 */
package com.fentedex.news.vote.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.adapter.VoteOptionAdapter;
import com.fentedex.news.viewholder.ArticleMapper;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.base2.VoteHolder;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.RelatedTopicsBean;
import com.fentedex.news.data.TopicVOBean;
import com.fentedex.news.data.VoteData;
import com.fentedex.news.follow.homepage.NewsTopicHomepageActivity;
import com.fentedex.news.specialtopic.SpecialTopicActivity;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.util2.SubscribeOnTransformer;
import com.fentedex.news.vote.VoteManager;
import com.fentedex.news.widget.base.NewsDetailShareLikeRegionView;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.transsnet.news.more.common.R;

import io.reactivex.disposables.CompositeDisposable;

import java.math.BigDecimal;
import java.util.List;

/**
 * Shows one vote passed in through arguments, and refreshes its option counts whenever a
 * VoteHolder event for the same vote arrives on the RxBus.
 */
@Instrumented
public class VoteDetailFragment extends Fragment implements VoteOptionAdapter.VoteOptionListener {
    /**
     * Key under which newInstance stores the Parcelable vote and onCreate reads it back.
     */
    public static final String KEY_DATA = "key_data";

    /**
     * Holds the RxBus subscription made in registerBroadcastReceiver; onDestroy clears it so bus
     * events stop reaching this fragment.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Created lazily and only once, so a repeated registration reuses the same receiver object.
     */
    private BroadcastReceiver mBroadcastReceiver;

    ImageView pic;
    CardView cardView;
    TextView tvTitle;
    TextView tv_desc;
    RecyclerView ryVoteOption;
    View layoutTopic;
    TextView topicName;
    NewsDetailShareLikeRegionView likeShare;

    /**
     * The vote being shown; it stays null when the fragment has no arguments, and both listeners
     * then return early.
     */
    private VoteData voteData;

    /**
     * Passing the vote through arguments rather than a field lets the framework restore it when it
     * recreates the fragment.
     */
    public static VoteDetailFragment newInstance(VoteData voteData) {
        VoteDetailFragment fragment = new VoteDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_DATA, voteData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built without newInstance.
        if (null != getArguments()) {
            voteData = getArguments().getParcelable(KEY_DATA);
        }
        // Listeners are started here rather than with the view, so they run for the whole fragment
        // lifetime up to onDestroy.
        registerBroadcastReceiver();
    }

    private void registerBroadcastReceiver() {
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // An intent with no action, or one that arrives while no vote is held, is
                    // dropped before the extras are read.
                    if (intent.getAction() == null || voteData == null) {
                        return;
                    }
                    String sourceId = intent.getStringExtra("key_article_id");
                    switch (intent.getAction()) {
                        case "action_like_status":
                            break;
                    }
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_like_status");
        // LocalBroadcastManager keeps one instance per process, so registering through
        // App.instance and unregistering through getContext() reach the same manager.
        LocalBroadcastManager.getInstance(App.instance).registerReceiver(mBroadcastReceiver, intentFilter);

        // A VoteHolder posted on the bus is merged into the locally held vote only when it carries
        // the same vote id.
        compositeDisposable.add(RxBus.SingletonHolder.getInstance().toObservable(VoteHolder.class)
                .compose(SubscribeOnTransformer.instance)
                .subscribe(event -> { VoteHolder voteHolder = (VoteHolder) event;
                    // TextUtils.equals treats two nulls as equal, so an event whose vote id is
                    // null matches a held vote whose id is also null.
                    if (voteData == null || !TextUtils.equals(voteData.getId(), voteHolder.vote.getId())) {
                        return;
                    }
                    // Counts are merged into the held voteData instead of replacing it, so the
                    // adapter's existing rows can be refreshed in place.
                    updateOptions(voteHolder.vote);
                })
        );
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_vote_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);

        // initView must run first, because bindData writes into the view fields it looks up.
        bindData(voteData);
    }

    private void initView(View view) {
        tvTitle = view.findViewById(R.id.tv_title);
        tv_desc = view.findViewById(R.id.tv_desc);
        cardView = view.findViewById(R.id.card_view);
        layoutTopic = view.findViewById(R.id.layout_topic);
        pic = view.findViewById(R.id.pic);
        ryVoteOption = view.findViewById(R.id.ry_vote_option);
        topicName = view.findViewById(R.id.topic_name);
        likeShare = view.findViewById(R.id.like_share);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear disposes the bus subscription but leaves the container usable.
        compositeDisposable.clear();
        if (mBroadcastReceiver != null && getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroadcastReceiver);
        }
    }

    private void bindData(VoteData data) {
        // Title suffix: status 1 with no vote cast gets the tap-to-vote hint, and status 2 gets
        // the ended hint. Any other case, for example status 1 after voting, shows the bare title.
        if (1 == data.getStatus() && !data.isIsVoted()) {
            tvTitle.setText(String.format("%s(%s)", data.getTitle(), tvTitle.getResources().getString(R.string.tap_vote)));
        } else if (2 == data.getStatus()) {
            tvTitle.setText(String.format("%s(%s)", data.getTitle(), tvTitle.getResources().getString(R.string.vote_end)));
        } else {
            tvTitle.setText(data.getTitle());
        }
        // The description and picture card are only ever switched to visible here. When a value is
        // empty, whatever visibility the layout gives them stays.
        if (!TextUtils.isEmpty(data.getDesc())) {
            tv_desc.setText(data.getDesc());
            tv_desc.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(data.getBackgroundPic())) {
            cardView.setVisibility(View.VISIBLE);
            ImageLoadUtils.loadImageIntoView(pic, data.getBackgroundPic(), R.drawable.ic_default, R.drawable.ic_default);
        }
        likeShare.setActivity(getActivity());
        likeShare.setVote(data);
        likeShare.setActionListener(new NewsDetailShareLikeRegionView.ShareActionListener() {
            @Override
            public void onLikeClick() {

            }

            @Override
            public void onShareClick() {
                ReportEvent.ReportEventBuilder eventBuilder = new ReportEvent.ReportEventBuilder();
                eventBuilder.itemId = data.getId();
                eventBuilder.sourceType = "10";
                eventBuilder.action = "22";
                eventBuilder.referrer = "vote_page";
            }
        });
        bindOptions(data);
        bindTopics(data);
    }

    /**
     * Wraps the vote in a ListArticle with showStyle 600 and normalises it through ArticleMapper,
     * so it can be handed to SpecialTopicActivity as an article.
     */
    private void bindTopics(VoteData voteData) {
        ListArticle listArticle = new ListArticle();
        listArticle.showStyle = 600;
        listArticle.voteVO = voteData;
        new ArticleMapper();
        ListArticle normalizeArticle = ArticleMapper.normalizeArticle(listArticle);
        if (layoutTopic != null) {
            // The chip starts hidden and is shown for a special coverage if there is one; only
            // without it is topicVO consulted.
            layoutTopic.setVisibility(View.GONE);
            if (voteData.specialCoverageVO != null) {
                layoutTopic.setVisibility(View.VISIBLE);
                String tips = voteData.specialCoverageVO.getTips();
                topicName.setText(String.format("#%s", tips));
                topicName.setTextColor(topicName.getResources().getColor(R.color.sp));
                topicName.setBackground(layoutTopic.getResources().getDrawable(R.drawable.bg_special_topic));
                layoutTopic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The normalised article is passed on unless its type is 19, in which case
                        // null is passed instead.
                        SpecialTopicActivity.startWithArticle(getActivity(), voteData.specialCoverageVO.getId(), 19 == normalizeArticle.getType() ? null : normalizeArticle, "vote_page");
                    }
                });
            } else {
                TopicVOBean topicVO = voteData.topicVO;
                if (topicVO != null && topicVO.getTopicList() != null && !topicVO.getTopicList().isEmpty()) {
                    layoutTopic.setVisibility(View.VISIBLE);
                    // Only the first topic in the list is shown, and each element is cast to
                    // RelatedTopicsBean.
                    final RelatedTopicsBean bean = (RelatedTopicsBean) topicVO.getTopicList().get(0);
                    topicName.setText(String.format("#%s", bean.getTopicName()));
                    topicName.setTextColor(topicName.getResources().getColor(R.color.charcoal_grey));
                    topicName.setBackground(layoutTopic.getResources().getDrawable(R.drawable.bg_pale_grey_11));
                    layoutTopic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The analytics event is reported before the topic homepage opens,
                            // using the topic id as the item id.
                            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                            builder.itemId = bean.getTopicId();
                            builder.sourceType = "2";
                            builder.action = "open_follow_page";
                            builder.referrer = "vote_page";
                            AnalyticsReporter.reportEvent(builder.build());
                            NewsTopicHomepageActivity.start(VoteDetailFragment.this.getActivity(), bean.getTopicId());
                        }
                    });
                } else {
                    layoutTopic.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * initOptions runs before the adapter is built, so the first render already has flags and
     * percentages on every option.
     */
    private void bindOptions(VoteData voteData) {
        initOptions(voteData);
        VoteOptionAdapter adapter = new VoteOptionAdapter(voteData.isIsVoted(), getActivity(), this, voteData.getOptions());
        // The list does no scrolling or focus handling of its own, so it scrolls with the
        // enclosing page.
        ryVoteOption.setFocusable(false);
        ryVoteOption.setNestedScrollingEnabled(false);
        ryVoteOption.setAdapter(adapter);
        adapter.listener = this;
    }

    @Override
    public void onClick(VoteData.OptionsBean optionsBean) {
        if (voteData == null) return;
        // canVoted is false once the user has voted or the vote has status 2, so such taps do
        // nothing.
        if (optionsBean.canVoted) {
            VoteManager.getInstance().vote2(voteData.getId(), optionsBean.getOptionId(), new VoteManager.VoteCallback() {
            });
        }
    }

    /**
     * Copies counts from the event into the local beans, matching them by option id. An event
     * option with no local match is ignored, and a local option missing from the event keeps its
     * old count. If the event has no options, no counts change, but percentages are still
     * recomputed when the event says voted.
     */
    private void updateOptions(VoteData vote) {
        List<VoteData.OptionsBean> localOptions = voteData.getOptions();
        List<VoteData.OptionsBean> options = vote.getOptions();
        for (int i = 0; i < localOptions.size(); i++) {
            VoteData.OptionsBean bean = localOptions.get(i);
            if (options == null) {
                continue;
            }
            for (VoteData.OptionsBean item : options) {
                if (TextUtils.equals(bean.getOptionId(), item.getOptionId())) {
                    bean.setCount(item.getCount());
                }
            }
        }
        // Without the voted flag, only counts are updated, and each option keeps its earlier
        // percent and flags.
        if (vote.isIsVoted()) {
            int total_count = getTotalCount(localOptions);
            // the last option takes the remainder so the percentages add up to 1
            float remain_percent = 1;
            for (int i = 0; i < localOptions.size(); i++) {
                VoteData.OptionsBean bean = localOptions.get(i);
                bean.isSelected = TextUtils.equals(bean.getOptionId(), vote.getSelectId());
                bean.isVoted = vote.isIsVoted();
                bean.canVoted = !vote.isIsVoted() && 2 != vote.getStatus();
                if (i == localOptions.size() - 1) {
                    bean.percent = remain_percent;
                } else {
                    // Example for counts 1, 1 and 1 (total 3): the first two options get 0.33
                    // each, and the last gets 1 − 0.66 = 0.34. With a total of 0, every option but
                    // the last gets 0 and the last gets 1.
                    float temp_percent = total_count == 0 ? 0 : bean.getCount() * 1f / total_count;
                    // new BigDecimal(float) takes the float's exact binary value, which is then
                    // rounded half-up to two decimals.
                    bean.percent = new BigDecimal(temp_percent).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    remain_percent -= bean.percent;
                }
            }
        }
        // The adapter is null until bindOptions has run. Each row is notified with its bean as the
        // payload, so the rows update in place.
        RecyclerView.Adapter adapter = ryVoteOption.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < localOptions.size(); i++) {
                adapter.notifyItemChanged(i, localOptions.get(i));
            }
        }
    }

    /**
     * Uses the same flag and percentage rules as updateOptions, but applies them every time,
     * whether or not a vote has been cast. A null option list leaves everything untouched.
     */
    private void initOptions(VoteData voteData) {
        List<VoteData.OptionsBean> options = voteData.getOptions();
        if (options == null) {
            return;
        }
        int total_count = getTotalCount(options);
        // the last option takes the remainder so the percentages add up to 1
        float remain_percent = 1;
        for (int i = 0; i < options.size(); i++) {
            VoteData.OptionsBean bean = options.get(i);
            bean.isSelected = TextUtils.equals(bean.getOptionId(), voteData.getSelectId());
            bean.isVoted = voteData.isIsVoted();
            bean.canVoted = !voteData.isIsVoted() && 2 != voteData.getStatus();
            if (i == options.size() - 1) {
                bean.percent = remain_percent;
            } else {
                float temp_percent = total_count == 0 ? 0 : bean.getCount() * 1f / total_count;
                bean.percent = new BigDecimal(temp_percent).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                remain_percent -= bean.percent;
            }
        }
    }

    /**
     * Plain int sum of the option counts; an empty list gives 0, and every percentage step then
     * treats 0 as the divisor guard.
     */
    private int getTotalCount(List<VoteData.OptionsBean> optionsBeans) {
        int total = 0;
        for (VoteData.OptionsBean bean : optionsBeans) {
            total += bean.getCount();
        }
        return total;
    }
}
