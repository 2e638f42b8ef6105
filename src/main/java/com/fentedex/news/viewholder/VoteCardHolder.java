/*
 * Binds a poll card: publisher header with a follow button, a title suffixed by vote status, an
 * option list with rounded percentages, and like, comment and share counts. refresh rebuilds all
 * of it and creates a new option adapter over voteOptions. bindPayloads then changes those same
 * option objects in place, so refresh must run before a VoteData payload. A VoteData payload
 * merges new counts and state and notifies each option row. A String payload rebinds a single
 * counter. Option taps come back through onClick(OptionsBean) and either send a vote or open the
 * detail screen; the other taps go to onClick(View).
 */
package com.fentedex.news.viewholder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.adapter.VoteOptionAdapter;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.ArticleSource;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.VoteData;
import com.fentedex.news.detailmore.ReportActivity;
import com.fentedex.news.follow.FollowManager;
import com.fentedex.news.like.LikeManager;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.ShareUtils;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.util2.TimeUtils2;
import com.fentedex.news.vote.VoteManager;
import com.fentedex.news.vote.activity.VoteDetailActivity;
import com.fentedex.news.widget.CircleImageView;
import com.fentedex.news.widget.FollowButton;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.transsnet.news.more.common.R;

import java.math.BigDecimal;
import java.util.List;

public final class VoteCardHolder extends ArticleViewHolder2<ListArticle> implements View.OnClickListener, VoteOptionAdapter.VoteOptionListener {

    private LinearLayout shareContainer;
    private CircleImageView logoImage;
    private LinearLayout authorContainer;
    private TextView nameText;
    private TextView timeText;
    private FollowButton followButton;
    private FrameLayout likeContainer;
    private TextView likeCountText;
    LikeButton likeButton;
    private TextView titleText;
    private RecyclerView optionList;
    private LinearLayout commentContainer;
    private AppCompatImageView commentIcon;
    private TextView commentCountText;
    private AppCompatImageView shareIcon;
    private TextView shareCountText;
    private AppCompatImageView notInterestButton;
    /**
     * The list set in refresh and shared with the current option adapter; bindPayloads edits these
     * objects in place and then tells the adapter which rows changed.
     */
    private List<VoteData.OptionsBean> voteOptions;

    public VoteCardHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View view) {
        super(activity, fragment, view);
    }

    @Override
    public void initView(@NonNull View view) {
        logoImage = view.findViewById(R.id.iv_logo);
        authorContainer = view.findViewById(R.id.view_group_author);
        nameText = view.findViewById(R.id.tv_name);
        timeText = view.findViewById(R.id.tv_time);
        followButton = view.findViewById(R.id.follow_button);

        titleText = view.findViewById(com.facebook.R.id.title);
        optionList = view.findViewById(R.id.ry_vote_option);

        likeContainer = view.findViewById(R.id.like_container);
        likeCountText = view.findViewById(R.id.tv_like);
        likeButton = (LikeButton) view.findViewById(R.id.btn_like);
        commentContainer = view.findViewById(R.id.comment_container);
        commentIcon = (AppCompatImageView) view.findViewById(R.id.iv_comment);
        commentCountText = (TextView) view.findViewById(R.id.tv_comment);
        shareContainer = view.findViewById(R.id.share_container);
        shareIcon = view.findViewById(R.id.iv_share);
        shareCountText = view.findViewById(R.id.tv_share);

        notInterestButton = (AppCompatImageView) view.findViewById(R.id.not_interest);
    }

    @Override
    public void refresh() {
        // Without a vote object the holder is left as an earlier bind left it, listeners included.
        VoteData voteVO = data.voteVO;
        if (voteVO == null) {
            return;
        }
        itemView.setOnClickListener(v -> {
            // The click reads data.voteVO again when the tap happens, so a replaced vote object is
            // used, not the one captured at bind time.
            VoteData voteVO1 = data.voteVO;
            if (voteVO1 == null) {
                return;
            }
            openVoteDetail(voteVO1, false);
        });

        notInterestButton.setOnClickListener(this);

        likeCountText.setOnClickListener(this);
        commentIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        commentCountText.setOnClickListener(this);
        shareCountText.setOnClickListener(this);
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton button) {
                // In both directions the button's liked state ends up as the boolean delivered by
                // the like manager's callback for this topic.
                LikeManager likeManager = LikeManager.getInstance();
                String topicId = data.topicId;
                likeManager.like2(topicId, true, likeSuccess -> likeButton.setLiked(likeSuccess));
            }

            @Override
            public void unLiked(LikeButton button) {
                LikeManager likeManager = LikeManager.getInstance();
                String topicId = data.topicId;
                likeManager.like2(topicId, false, likeSuccess -> likeButton.setLiked(likeSuccess));
            }
        });
        followButton.setVisibility(View.VISIBLE);
        // The default logo is set before the load so a reused view doesn't show the previous
        // publisher's logo while the new one loads.
        logoImage.setImageResource(R.drawable.ic_follow_default);
        ImageLoadUtils.loadImageIntoView(logoImage, voteVO.getPublisher().logo,
                R.drawable.ic_follow_default, R.drawable.ic_follow_default);
        nameText.setText(voteVO.getPublisher().name);
        timeText.setText(TimeUtils2.formatRelativeTime(data.updateTime, false, true));
        bindFollow(voteVO.getPublisher());
        updateLikeView(data);
        bindComment(data);
        bindShare(data);

        // Status 1 with no vote yet adds the tap-to-vote hint and status 2 adds the ended hint;
        // every other case shows the bare title.
        if (1 == voteVO.getStatus() && !voteVO.isIsVoted()) {
            titleText.setText(String.format("%s(%s)", voteVO.getTitle(), titleText.getResources().getString(R.string.tap_vote)));
        } else if (2 == voteVO.getStatus()) {
            titleText.setText(String.format("%s(%s)", voteVO.getTitle(), titleText.getResources().getString(R.string.vote_end)));
        } else {
            titleText.setText(voteVO.getTitle());
        }

        // Each option but the last gets count/total rounded half-up to two decimals, and the last
        // gets 1 minus their sum; counts 1,1,1 give 0.33, 0.33 and about 0.34. With a total of 0
        // the others get 0 and the last gets 1.
        voteOptions = voteVO.getOptions();
        int totalCount = countVotes(voteOptions);
        float temp = 1;
        for (int i = 0; i < voteOptions.size(); i++) {
            VoteData.OptionsBean optionsBean = voteOptions.get(i);
            // An option is selected when its id equals the vote's selectId, and it can be voted
            // only if nobody has voted here yet and the status is not 2.
            optionsBean.isSelected = TextUtils.equals(optionsBean.getOptionId(), voteVO.getSelectId());
            optionsBean.isVoted = voteVO.isIsVoted();
            optionsBean.canVoted = !voteVO.isIsVoted() && 2 != voteVO.getStatus();
            // the last option takes the remainder so that all percents sum up to 1
            if (i == voteOptions.size() - 1) {
                optionsBean.percent = temp;
            } else {
                float target = 0;
                if (totalCount != 0) {
                    target = optionsBean.getCount() * 1F / totalCount;
                }
                // new BigDecimal(float) keeps the float's exact binary value, so 1/3 as 0.33333334
                // rounds to 0.33, while an exact 0.125 rounds up to 0.13.
                BigDecimal tempDecimal = new BigDecimal(target);
                optionsBean.percent = tempDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                temp -= optionsBean.percent;
            }
        }
        // A new adapter per bind takes the current voted flag and options; its listener is this
        // holder, so option taps arrive at onClick(OptionsBean).
        VoteOptionAdapter adapter = new VoteOptionAdapter(voteVO.isIsVoted(), activity, fragment, voteOptions);
        optionList.setFocusable(false);
        optionList.setNestedScrollingEnabled(false);
        optionList.setAdapter(adapter);
        adapter.listener = this;
        likeButton.setLikeDrawable(AppCompatResources.getDrawable(App.instance, R.drawable.ic_news_like_voted));
        likeButton.setUnlikeDrawable(AppCompatResources.getDrawable(App.instance, R.drawable.ic_news_like_bluey_grey));
    }

    private void openVoteDetail(VoteData voteVO, boolean openComment) {
        // The report uses sourceType "10" and action "10", with the vote id in progress and the
        // article id in itemId; openComment is only passed to the detail screen.
        ReportEvent.ReportEventBuilder reportEventBuilder = new ReportEvent.ReportEventBuilder();
        reportEventBuilder.progress = voteVO.getId();
        reportEventBuilder.fromType = channelId;
        reportEventBuilder.itemId = data.id;
        reportEventBuilder.sourceType = "10";
        reportEventBuilder.action = "10";
        reportEventBuilder.referrer = getReportSource();
        AnalyticsReporter.reportEvent(reportEventBuilder.build());
        VoteDetailActivity.start(activity, voteVO.getId(), openComment);
    }

    private void bindFollow(ArticleSource articleSource) {
        // A null publisher leaves the follow button as refresh set it, which is visible.
        if (articleSource == null) {
            return;
        }
        // The button shows only for a followable source with a non-empty author id; otherwise it
        // is hidden.
        if (articleSource.canFollow && !TextUtils.isEmpty(articleSource.authorId)) {
            followButton.setVisibility(View.VISIBLE);
            boolean isFollow = articleSource.isFollow;
            if (isFollow) {
                // An already-followed source has its click listener removed, so the button only
                // shows the followed state.
                followButton.setOnClickListener(null);
            } else {
                followButton.setFollowListener(followButtonClick -> {
                    // The toggle request carries the author id, name, logo and current follow flag
                    // with follow type "Audio".
                    FollowLabelData followLabelData = new FollowLabelData();
                    followLabelData.id = articleSource.authorId;
                    followLabelData.isFollowed = articleSource.isFollow;
                    followLabelData.name = articleSource.name;
                    followLabelData.displayName = articleSource.name;
                    followLabelData.logo = articleSource.authorLogo;
                    followLabelData.followType = "Audio";
                    FollowManager.getInstance().toggleFollow(followLabelData, new FollowManager.FollowCallback() {
                        @Override
                        public void onSuccess(boolean isFollowed) {
                            // On success the new state is written back to the shared
                            // ArticleSource, so a later bindFollow starts from it.
                            articleSource.isFollow = isFollowed;
                            followButtonClick.setFollowed(articleSource.isFollow);
                        }

                        @Override
                        public void onFailure() {
                            // On failure the button goes back to the state stored in the source.
                            followButtonClick.setFollowed(articleSource.isFollow);
                        }
                    });
                });
            }
            followButton.setFollowed(isFollow);
        } else {
            followButton.setVisibility(View.GONE);
        }
    }

    private void updateLikeView(ListArticle data) {
        if (data == null) {
            return;
        }
        // The like field counts as liked only when it is exactly the string "1"; a count of 0 or
        // less shows the plain "like" label instead of a number.
        likeButton.setLiked("1".equals(data.like));
        if (data.likeNum <= 0) {
            likeCountText.setText(R.string.like);
        } else {
            likeCountText.setText(TextFormatter.formatCount(data.likeNum));
        }
    }

    private void bindComment(ListArticle article) {
        if (article == null) {
            return;
        }
        // A count of 0 or less shows the word "comment" instead of a number.
        if (article.commentNum <= 0) {
            commentCountText.setText(R.string.comment);
        } else {
            commentCountText.setText(TextFormatter.formatCount(article.commentNum));
        }
    }

    private void bindShare(ListArticle record) {
        if (record == null) {
            return;
        }
        // A count of 0 or less shows the word "share" instead of a number.
        if (record.shareNum <= 0) {
            shareCountText.setText(R.string.share);
        } else {
            shareCountText.setText(TextFormatter.formatCount(record.shareNum));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_comment:
            case R.id.tv_comment: {
                try {
                    // openVoteDetail reads the vote id before anything else, so a null voteVO
                    // throws before any report is sent, and the exception is swallowed, making the
                    // tap do nothing.
                    openVoteDetail(data.voteVO, true);
                } catch (NullPointerException e) {
                }
                break;
            }
            case R.id.iv_share:
            case R.id.tv_share: {
                ReportEvent.ReportEventBuilder reportEventBuilder = new ReportEvent.ReportEventBuilder();
                // The share report uses action "22" and is sent even when no dialog can be shown
                // below.
                reportEventBuilder.itemId = data.id;
                reportEventBuilder.fromType = channelId;
                reportEventBuilder.sourceType = "10";
                reportEventBuilder.action = "22";
                reportEventBuilder.referrer = getReportSource();
                AnalyticsReporter.reportEvent(reportEventBuilder.build());
                // The dialog needs the fragment to be attached to a fragment manager; without one
                // the tap only reports.
                if (fragment != null && fragment.getFragmentManager() != null) {
                    ShareUtils.showShareDialogFull(fragment.getFragmentManager(), data.id, ShareUtils.getShareUrl(),
                            null);
                }
                break;
            }
            case R.id.not_interest:
                // Here the report screen gets the vote id with content type 0, not the article id.
                ReportActivity.start(activity, data.voteVO.getId(), 0, channelId, false);
                break;
            case R.id.tv_like:
                // Tapping the count text is forwarded to the like button itself, so the like
                // listener runs as if the button had been tapped.
                likeButton.onClick(likeButton);
                break;
        }
    }

    @Override
    public final void bindPayloads(List payloads) {
        // Only the first payload is looked at; any others in the same batch are ignored.
        if (!payloads.isEmpty()) {
            Object obj = payloads.get(0);
            if (obj instanceof VoteData) {
                VoteData updateData = (VoteData) obj;
                // Status, voted flag and selection are copied onto the bound vote object so a
                // later tap or title update sees them.
                VoteData voteData = data.voteVO;
                voteData.setIsVoted(updateData.isIsVoted());
                voteData.setStatus(updateData.getStatus());
                voteData.setSelectId(updateData.getSelectId());
                // update vote count data
                for (int i = 0; i < voteOptions.size(); i++) {
                    VoteData.OptionsBean optionsBean = voteOptions.get(i);
                    List<VoteData.OptionsBean> options = updateData.getOptions();
                    for (VoteData.OptionsBean o: options) {
                        if (TextUtils.equals(optionsBean.getOptionId(), o.getOptionId())) {
                            optionsBean.setCount(o.getCount());
                        }
                    }
                }

                // update percent data
                int totalCount = countVotes(voteOptions);
                float temp = 1;
                for (int i = 0; i < voteOptions.size(); i++) {
                    VoteData.OptionsBean optionsBean = voteOptions.get(i);
                    optionsBean.isSelected = TextUtils.equals(optionsBean.getOptionId(), updateData.getSelectId());
                    optionsBean.isVoted = updateData.isIsVoted();
                    optionsBean.canVoted = !updateData.isIsVoted() && 2 != updateData.getStatus();
                    if (i == voteOptions.size() - 1) {
                        optionsBean.percent = temp < 0 ? 0 : temp;
                    } else {
                        float target = 0;
                        if (totalCount != 0) {
                            target = optionsBean.getCount() * 1F / totalCount;
                        }
                        BigDecimal tempDecimal = new BigDecimal(target);
                        optionsBean.percent = tempDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                        temp -= optionsBean.percent;
                    }
                }

                // The title suffix follows the updated status and voted flag but keeps the bound
                // title.
                if (voteData != null) {
                    if (1 == updateData.getStatus() && !updateData.isIsVoted()) {
                        titleText.setText(String.format("%s(%s)", voteData.getTitle(), titleText.getResources().getString(R.string.tap_vote)));
                    } else if (2 == updateData.getStatus()) {
                        titleText.setText(String.format("%s(%s)", voteData.getTitle(), titleText.getResources().getString(R.string.vote_end)));
                    } else {
                        titleText.setText(voteData.getTitle());
                    }
                }
                RecyclerView.Adapter adapter = optionList.getAdapter();
                if (adapter != null) {
                    for (int i = 0; i < voteOptions.size(); i++) {
                        // Each row is notified with its own option object as the payload, so the
                        // adapter can update its rows without rebinding the whole list.
                        adapter.notifyItemChanged(i, voteOptions.get(i));
                    }
                }
            } else if (obj instanceof String) {
                String str = (String) payloads.get(0);
                switch (str) {
                    // "follow" has no break and falls through to "comment", so a follow payload
                    // also rebinds the comment count; unknown strings change nothing.
                    case "follow":
                        bindFollow(data.voteVO.getPublisher());
                    case "comment":
                        bindComment(data);
                        break;
                    case "like":
                        updateLikeView(data);
                        break;
                    case "share":
                        bindShare(data);
                        break;
                }
            }
        }
    }

    /**
     * Sums every option's count; an empty list gives 0, which callers treat as no votes at all.
     */
    private static int countVotes(List<VoteData.OptionsBean> optionsBeans) {
        int total = 0;
        for (VoteData.OptionsBean optionsBean : optionsBeans) {
            total += optionsBean.getCount();
        }
        return total;
    }

    @Override
    public void onClick(VoteData.OptionsBean optionsBean) {
        VoteData voteVO = data.voteVO;
        if (voteVO == null) {
            return;
        }
        // canVoted was set during binding; the vote is sent with the vote id and option id and an
        // empty callback, so nothing on this card changes here until a payload or rebind arrives.
        if (optionsBean.canVoted) {
            VoteManager manager = VoteManager.getInstance();
            manager.vote2(voteVO.getId(), optionsBean.getOptionId(), new VoteManager.VoteCallback() {
            });
        } else {
            // go vote detail
            openVoteDetail(voteVO, false);
        }
    }

    @Override
    protected ReportEvent.ReportEventBuilder createExposureReport(ListArticle data) {
        ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
        builder.progress = data.title;
        builder.fromType = channelId;
        builder.itemId = this.data.id;
        builder.title = getSpecialCoverageId(data);
        builder.sourceType = "10";
        builder.action = "01";
        builder.referrer = getReportSource();
        return builder;
    }
}
