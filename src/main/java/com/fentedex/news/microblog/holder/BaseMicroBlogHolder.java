/*
 * Binds one microblog list row (author label, title, like, comment and share counts, follow button
 * and an optional selection checkbox) and turns taps on it into navigation, a share dialog, like
 * and follow requests, and analytics events. The constructor calls initViews, which finds the
 * views and sends every tap to onClick, the follow tap to onFollowClick and like toggles to an
 * inline listener. bindArticle then fills the views and stores the item in article, which every
 * later handler reads. Subclasses add their media views by overriding initViews and bindArticle,
 * and set their tracking label through getTrackingType.
 */
package com.fentedex.news.microblog.holder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.viewholder.ArticleViewHolder2;
import com.fentedex.news.viewholder.BindableHolder;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.remoteconfig.RemoteConfigManager;
import com.fentedex.news.data.CircleBaseResponse;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.detailmore.ReportActivity;
import com.fentedex.news.follow.FollowManager;
import com.fentedex.news.history.HistoryFragment;
import com.fentedex.news.microblog.ui.MicroBlogAuthorActivity;
import com.fentedex.news.microblog.ui.MicroBlogDetailActivity;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.saved.SavedFragment;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.ShareUtils;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.util2.TimeUtils2;
import com.fentedex.news.widget.CircleImageView;
import com.fentedex.news.widget.FollowButton;
import com.fentedex.news.widget.base.exposure.view.ExConstraintLayout;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.transsnet.news.more.common.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance handles every tap on its row: it is the click listener of its own views and the
 * follow listener of its follow button.
 */
public abstract class BaseMicroBlogHolder extends BindableHolder implements View.OnClickListener, FollowButton.OnFollowClickListener {
    protected TextView titleText;
    // 操作按钮区域
    protected View actionButtons;

    protected View labelLayout;
    protected ViewGroup authorGroup;
    protected CircleImageView logo;
    protected TextView nameText;
    protected TextView timeText;
    protected View divider;
    protected FollowButton followButton;
    // 统计数据
    protected LikeButton likeButton;
    protected AppCompatImageView commentIcon;
    protected AppCompatImageView shareIcon;
    protected TextView likeText;
    protected TextView commentText;
    protected TextView shareText;
    protected AppCompatImageView notInterestIcon;

    // 多选区域
    protected CheckBox savedCheck;
    protected View rightGap;

    protected Fragment fragment;
    protected Activity activity;

    /**
     * Copied from the last bindArticle call; while selectionMode is true, onClick only toggles the
     * checkbox.
     */
    protected boolean selectionMode = false;
    protected boolean selected = false;

    /**
     * The item currently shown. It is null until bound, and every handler returns early while it
     * is null.
     */
    protected ListArticle article;
    /**
     * Optional; toggleSelection skips the callback when this is null.
     */
    public SelectionListener selectionListener;
    /**
     * Read again from remote config on each bind; subclasses check it to decide whether to show
     * media.
     */
    protected boolean imagesDisabled;

    /**
     * initViews runs inside this constructor, so the views exist before any bindArticle call.
     */
    public BaseMicroBlogHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(itemView);
        this.fragment = fragment;
        this.activity = activity;
        initViews(itemView);
    }

    /**
     * This runs from the superclass constructor, so an override runs before its own class's
     * constructor body and field initializers. Overrides must call super first, because the base
     * views and listeners are set up here.
     */
    protected void initViews(@NonNull View itemView) {
        savedCheck = itemView.findViewById(R.id.saved_check);
        rightGap = itemView.findViewById(R.id.right_gap);
        logo = itemView.findViewById(R.id.iv_logo);
        titleText = itemView.findViewById(R.id.tv_title);
        nameText = itemView.findViewById(R.id.tv_name);
        timeText = itemView.findViewById(R.id.tv_time);
        followButton = itemView.findViewById(R.id.fb_follow);
        likeButton = itemView.findViewById(R.id.btn_like);
        notInterestIcon = itemView.findViewById(R.id.not_interest);
        commentIcon = itemView.findViewById(R.id.iv_comment);
        shareIcon = itemView.findViewById(R.id.iv_share);
        likeText = itemView.findViewById(R.id.tv_like);
        commentText = itemView.findViewById(R.id.tv_comment);
        shareText = itemView.findViewById(R.id.tv_share);
        labelLayout = itemView.findViewById(R.id.ll_label);
        authorGroup = itemView.findViewById(R.id.view_group_author);
        divider = itemView.findViewById(R.id.view_divider);
        actionButtons = itemView.findViewById(R.id.action_buttons);
        likeButton.setUnlikeDrawable(AppCompatResources.getDrawable(App.instance, R.drawable.ic_news_like_bluey_grey));
        likeButton.setLikeDrawable(AppCompatResources.getDrawable(App.instance, R.drawable.ic_news_like_voted));
        // Saved and history lists hide the "not interested" icon and show the divider. History
        // also hides the whole action bar.
        if (fragment instanceof SavedFragment || fragment instanceof HistoryFragment) {
            notInterestIcon.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
        }
        if (fragment instanceof HistoryFragment) {
            actionButtons.setVisibility(View.GONE);
        }
        logo.setOnClickListener(this);
        authorGroup.setOnClickListener(this);
        likeText.setOnClickListener(this);
        commentIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        commentText.setOnClickListener(this);
        shareText.setOnClickListener(this);
        notInterestIcon.setOnClickListener(this);
        itemView.setOnClickListener(this);
        followButton.setFollowListener(this);
        // liked and unLiked run after the button has already changed its own look. Each sends the
        // new state to the server, and if the request fails or is rejected it flips the button
        // back without touching the article.
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton button) {
                if (article == null) {
                    return;
                }
                ApiFactory.createService(ApiService.class).circleLike(article.topicId, null, "1").enqueue(new Callback<CircleBaseResponse>() {
                    @Override
                    public void onResponse(Call<CircleBaseResponse> call, Response<CircleBaseResponse> response) {
                        // This goes on only if the position stored in the tag by updateLikeState
                        // still equals the holder's current adapter position. For example, a
                        // holder that is no longer in the list reports -1
                        // (RecyclerView.NO_POSITION), so its late answer is dropped.
                        if (((Integer) likeButton.getTag()) != getAdapterPosition()) {
                            return;
                        }
                        // The call counts as done only if the HTTP status is a success, there is a
                        // body, and the body itself reports success.
                        if (!response.isSuccessful() || response.body() == null || !response.body().isSuccessful()) {
                            likeButton.setLiked(false);
                            return;
                        }
                        // "1" is the liked value that updateLikeState reads. likeNum is left
                        // unchanged, so the count text does not move. The local broadcast then
                        // passes the new state on.
                        article.like = "1";
                        updateLikeState(article);
                        sendRefreshLikeStatus();
                    }

                    @Override
                    public void onFailure(Call<CircleBaseResponse> call, Throwable t) {
                        if (((Integer) likeButton.getTag()) != getAdapterPosition()) {
                            return;
                        }
                        likeButton.setLiked(false);
                    }
                });
                // The detail-screen event is sent as soon as the request is queued, without
                // waiting for the server's answer. Unliking sends no event.
                if (activity instanceof MicroBlogDetailActivity) {
                    ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                    builder.itemId = article.id;
                    builder.sourceType = "4";
                    builder.action = "action_like";
                    builder.referrer = "recommend_list";
                    AnalyticsReporter.reportEvent(builder.build());
                }
            }

            @Override
            public void unLiked(LikeButton button) {
                if (article == null) {
                    return;
                }
                // Same flow as liked with "0". A failure puts the button back to liked.
                ApiFactory.createService(ApiService.class).circleLike(article.topicId, null, "0").enqueue(new Callback<CircleBaseResponse>() {
                    @Override
                    public void onResponse(Call<CircleBaseResponse> call, Response<CircleBaseResponse> response) {
                        if (((Integer) likeButton.getTag()) != getAdapterPosition()) {
                            return;
                        }
                        if (!response.isSuccessful() || response.body() == null || !response.body().isSuccessful()) {
                            likeButton.setLiked(true);
                            return;
                        }
                        article.like = "0";
                        updateLikeState(article);
                        sendRefreshLikeStatus();
                    }

                    @Override
                    public void onFailure(Call<CircleBaseResponse> call, Throwable t) {
                        if (((Integer) likeButton.getTag()) != getAdapterPosition()) {
                            return;
                        }
                        likeButton.setLiked(true);
                    }
                });
            }
        });
    }

    /**
     * Deliberately empty and final; rows are filled through bindArticle or refresh, which need the
     * article itself.
     */
    @Override
    public final void bind(int position) {

    }

    /**
     * Rebinds a new article with the selection state from the last bind.
     */
    public final void refresh(ListArticle article) {
        bindArticle(article, selectionMode, selected);
    }

    /**
     * Fills every view from the article and stores the arguments for the click handlers. A null
     * article still updates the checkbox area and clears no text; the update helpers below return
     * early on null.
     */
    public void bindArticle(ListArticle article, boolean selectionMode, boolean selected) {
        this.selectionMode = selectionMode;
        this.selected = selected;
        this.article = article;
        this.imagesDisabled = RemoteConfigManager.isFeatureDisabled();

        // Selection mode swaps the right-hand gap for the checkbox and sets its checked state from
        // selected.
        if (this.selectionMode) {
            savedCheck.setChecked(this.selected);
            savedCheck.setVisibility(View.VISIBLE);
            rightGap.setVisibility(View.GONE);
        } else {
            savedCheck.setVisibility(View.GONE);
            rightGap.setVisibility(View.VISIBLE);
        }
        // The author label shows only when a publisher exists. Otherwise the name, logo and time
        // from a previous item stay hidden with the label.
        if (article != null) {
            if (article.publisher != null) {
                labelLayout.setVisibility(View.VISIBLE);
                nameText.setText(article.publisher.name);
                // An empty logo URL sets the default drawable directly. Otherwise the loader uses
                // the same drawable as placeholder and error image.
                if (!TextUtils.isEmpty(article.publisher.authorLogo)) {
                    ImageLoadUtils.loadImage(logo.getContext(), article.publisher.authorLogo,
                            logo, R.drawable.ic_default, R.drawable.ic_default);
                } else {
                    logo.setImageResource(R.drawable.ic_default);
                }
                timeText.setText(TimeUtils2.formatTimeSpan(article.postTime));
            } else {
                labelLayout.setVisibility(View.GONE);
            }
        }
        updateFollowButton(article);
        if (article != null) {
            // A null title becomes "". Visibility is decided from the text after buildSubTitle, so
            // a row with an empty title can still show whatever that method adds.
            String title = article.title == null ? "" : article.title;
            titleText.setText(ArticleViewHolder2.buildSubTitle(article, title));
            if (TextUtils.isEmpty(titleText.getText())) {
                titleText.setVisibility(View.GONE);
            } else {
                titleText.setVisibility(View.VISIBLE);
            }
            // Already opened items get the lighter color; onClick makes the same change in place
            // when a row is opened.
            if (article.isClicked) {
                titleText.setTextColor(Color.parseColor("#9ca0ab"));
            } else {
                titleText.setTextColor(Color.parseColor("#1b1e25"));
            }
        }
        updateLikeState(article);
        updateCommentCount(article);
        updateShareCount(article);

        // The exposure report builder is only attached in the detail or author screens, where a
        // source name exists. A null article there gets no builder.
        if (itemView instanceof ExConstraintLayout) {
            ExConstraintLayout exConstraintLayout = (ExConstraintLayout) itemView;
            ReportEvent.ReportEventBuilder builder = null;
            // The report is built only for a non-null article on a screen with a source name. For
            // example, on the author page it carries referrer "editor_mainpage" and the subclass's
            // tracking type.
            if (article != null && !TextUtils.isEmpty(getSourceName())) {
                builder = new ReportEvent.ReportEventBuilder();
                builder.itemId = article.id;
                builder.progress = article.title;
                builder.action = "01";
                builder.referrer = getSourceName();
                builder.actionParam = getTrackingType();
                builder.sourceType = "4";
            }
            if (builder != null) {
                exConstraintLayout.setViewReportBuilder(builder);
            }
        }
    }

    /**
     * Handles every tap except like and follow, which have their own listeners. The logo and
     * author area open the author page unless that page is already showing; then they fall through
     * to the default case and act like a tap on the item.
     */
    @Override
    public void onClick(View v) {
        // In selection mode any tap only flips the checkbox, before any check on article.
        if (selectionMode) {
            toggleSelection();
            return;
        }
        if (article == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.not_interest:
                ReportActivity.start(activity, article.id, 0, null, false);
                break;
            case R.id.iv_comment:
            case R.id.tv_comment:
                // The last argument is true only for the comment entry, unlike the plain item tap
                // below, which passes false.
                MicroBlogDetailActivity.start(activity, null, article, true);
                if (activity instanceof MicroBlogDetailActivity) {
                    ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                    builder.itemId = article.id;
                    builder.sourceType = "4";
                    builder.action = "action_comment";
                    builder.referrer = "recommend_list";
                    AnalyticsReporter.reportEvent(builder.build());
                }
                break;
            case R.id.iv_share:
            case R.id.tv_share:
                // The share dialog needs the fragment's manager, so a detached fragment gets no
                // dialog. The analytics event below is still sent.
                if (fragment != null && fragment.getFragmentManager() != null) {
                    ShareUtils.showArticleShareDialog(fragment.getFragmentManager(), article,
                            ShareUtils.getArticleUrl(article));
                }
                if (activity instanceof MicroBlogDetailActivity) {
                    ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                    builder.itemId = article.id;
                    builder.sourceType = "4";
                    builder.action = "22";
                    builder.referrer = "recommend_list";
                    AnalyticsReporter.reportEvent(builder.build());
                }
                break;
            case R.id.tv_like:
                // Tapping the count text acts like tapping the like button itself, so the
                // OnLikeListener above runs.
                likeButton.onClick(likeButton);
                break;
            case R.id.iv_logo:
            case R.id.view_group_author:
                if (!(activity instanceof MicroBlogAuthorActivity)) {
                    if (article.publisher != null) {
                        MicroBlogAuthorActivity.startWithAuthor(activity, article.publisher.authorId);
                    }
                    break;
                }
                // already on the author page: open the detail like a plain item click
            default:
                // Saved and history rows are never marked as read.
                if (!(fragment instanceof SavedFragment) && !(fragment instanceof HistoryFragment)) {
                    article.isClicked = true;
                    titleText.setTextColor(v.getResources().getColor(R.color.blue_grey));
                }
                MicroBlogDetailActivity.start(activity, null, article, false);

                ReportEvent.ReportEventBuilder builder = null;
                // The click is reported only on the detail or author screens, where getSourceName
                // returns a value.
                if (!TextUtils.isEmpty(getSourceName())) {
                    builder = new ReportEvent.ReportEventBuilder();
                    builder.itemId = article.id;
                    builder.sourceType = "4";
                    builder.referrer = getSourceName();
                    builder.action = "10";
                    builder.readTime = 0L;
                    builder.actionParam = getTrackingType();
                }
                if (builder != null) {
                    AnalyticsReporter.reportEvent(builder.build());
                }
                break;
        }
    }

    /**
     * Does nothing without an author id. If the author is already followed and this is not the
     * author page, the tap opens that author's page instead of unfollowing, and the button is held
     * in its followed state.
     */
    @Override
    public final void onFollowClick(FollowButton button) {
        if (article == null || article.publisher == null || TextUtils.isEmpty(article.publisher.authorId)) {
            return;
        }
        if (article.publisher.isFollow &&
                !(activity instanceof MicroBlogAuthorActivity)) {
            followButton.setFollowed(true);
            MicroBlogAuthorActivity.startWithAuthor(activity, article.publisher.authorId);
            return;
        }
        // The follow request carries the publisher's current state; FollowManager decides the new
        // state from isFollowed.
        FollowLabelData data = new FollowLabelData();
        data.id = article.publisher.authorId;
        data.isFollowed = article.publisher.isFollow;
        data.name = article.publisher.name;
        data.displayName = article.publisher.name;
        data.logo = article.publisher.authorLogo;
        data.followType = "MicroBlog";
        // The callbacks update the article that was bound when the tap happened. The button is
        // only touched if the holder still shows that article.
        final ListArticle boundArticle = article;
        FollowManager.getInstance().toggleFollow(data, new FollowManager.FollowCallback() {
            @Override
            public void onSuccess(boolean isFollowed) {
                // Only a success changes the stored flag, so the next bind shows the confirmed
                // state.
                boundArticle.publisher.isFollow = isFollowed;
                if (BaseMicroBlogHolder.this.article == boundArticle) {
                    BaseMicroBlogHolder.this.followButton.setFollowed(boundArticle.publisher.isFollow);
                }
            }

            @Override
            public void onFailure() {
                // On failure the button goes back to the stored flag, which undoes any change the
                // button showed on tap.
                if (BaseMicroBlogHolder.this.article == boundArticle) {
                    BaseMicroBlogHolder.this.followButton.setFollowed(boundArticle.publisher.isFollow);
                }
            }
        });
        // Sent for both follow and unfollow taps on the detail screen, before the result is known.
        if (activity instanceof MicroBlogDetailActivity) {
            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
            builder.itemId = article.id;
            builder.sourceType = "4";
            builder.action = "follow";
            builder.referrer = "recommend_list";
            AnalyticsReporter.reportEvent(builder.build());
        }
    }

    /**
     * Hides the button when following is not possible or not wanted: no publisher, canFollow
     * false, no author id, the author page itself, or the saved and history lists. Otherwise it
     * shows the stored follow state.
     */
    public final void updateFollowButton(ListArticle article) {
        if (article == null) {
            return;
        }
        if (article.publisher == null
                || !article.publisher.canFollow
                || TextUtils.isEmpty(article.publisher.authorId)
                || activity instanceof MicroBlogAuthorActivity
                || fragment instanceof SavedFragment
                || fragment instanceof HistoryFragment) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
            followButton.setFollowed(article.publisher.isFollow);
        }
    }

    /**
     * Besides drawing the like state, this stores the adapter position in the button's tag; the
     * like callbacks compare against it.
     */
    public final void updateLikeState(ListArticle article) {
        if (article == null) {
            return;
        }
        likeButton.setLiked("1".equals(article.like));
        likeButton.setTag(getAdapterPosition());
        // A count of zero or less shows the plain "like" label instead of a number. The comment
        // and share counts below follow the same rule.
        if (article.likeNum <= 0) {
            likeText.setText(R.string.like);
        } else {
            likeText.setText(TextFormatter.formatCount(article.likeNum));
        }
    }

    public final void updateCommentCount(ListArticle article) {
        if (article == null) {
            return;
        }
        if (article.commentNum <= 0) {
            commentText.setText(R.string.comment);
        } else {
            commentText.setText(TextFormatter.formatCount(article.commentNum));
        }
    }

    public final void updateShareCount(ListArticle article) {
        if (article == null) {
            return;
        }
        if (article.shareNum <= 0) {
            shareText.setText(R.string.share);
        } else {
            shareText.setText(TextFormatter.formatCount(article.shareNum));
        }
    }

    /**
     * Flips the checkbox and reports the new state together with the row's view tag, which lets
     * the listener tell which item changed.
     */
    protected final void toggleSelection() {
        savedCheck.setChecked(!savedCheck.isChecked());
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(savedCheck.isChecked(), itemView.getTag());
        }
    }

    protected String getTrackingType() {
        return "micro_blog_image";
    }

    /**
     * Gives "recommend_list" on the detail screen, "editor_mainpage" on the author page, and null
     * anywhere else. A null result turns off the exposure and click reports.
     */
    private String getSourceName() {
        String source = activity instanceof MicroBlogDetailActivity ? "recommend_list" : null;
        source = activity instanceof MicroBlogAuthorActivity ? "editor_mainpage" : source;
        return source;
    }

    /**
     * Announces the article's new like state by local broadcast under "action_like_status", for
     * any receiver in the app registered for that action. It is sent only after the server
     * confirms the change.
     */
    private void sendRefreshLikeStatus() {
        Intent intent = new Intent();
        intent.setAction("action_like_status");
        intent.putExtra("key_article_id", article.id);
        intent.putExtra("key_like_status", "1".equals(article.like));
        intent.putExtra("key_is_from_bottom", false);
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
    }

    public interface SelectionListener {
        void onSelectionChanged(boolean isSelected, Object tag);
    }
}
