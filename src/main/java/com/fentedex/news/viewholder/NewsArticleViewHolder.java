/*
 * Binds a ListArticle as a featured comment card. The card shows the commenter's name, avatar and
 * time from topicVO, the article title, a boutique tag in front of the comment text, a preview
 * image, and like, comment and share counts. Taps go through one onClick switch that opens the
 * article or its comments, the share dialog or the report screen. A like toggle posts circleLike
 * for the topic, updates the model only on success, broadcasts the new state locally, and resets
 * the button when the request fails. Payload keys redraw a single counter, and a title tap sets a
 * one-shot flag that createDetailIntent reads.
 */
package com.fentedex.news.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.common.util.DensityUtils;
import com.fentedex.news.App;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.CircleBaseResponse;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.detailmore.ReportActivity;
import com.fentedex.news.follow.FollowManager;
import com.fentedex.news.listening.activity.PodcastAuthorActivity;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.ShareUtils;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.util2.TimeUtils2;
import com.fentedex.news.widget.CircleImageView;
import com.fentedex.news.widget.ConfigurableRoundRectSpan;
import com.fentedex.news.widget.FollowButton;
import com.google.android.gms.common.util.CollectionUtils;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.transsnet.news.more.common.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class NewsArticleViewHolder extends ArticleViewHolder2<ListArticle>
        implements View.OnClickListener, FollowButton.OnFollowClickListener {

    /**
     * Set when the title is clicked; passed once to the detail intent.
     */
    private boolean isFromBigPictureComment;

    CircleImageView authorAvatar;
    LinearLayout cardLayout;
    LinearLayout authorLayout;
    TextView newsTitle;
    AppCompatImageView notInterestIcon;
    TextView authorName;
    TextView publishTime;
    TextView topicName;
    TextView titleText;
    FrameLayout likeContainer;

    LikeButton likeButton;
    TextView likeText;

    LinearLayout commentContainer;
    AppCompatImageView commentIcon;
    TextView commentText;

    LinearLayout shareContainer;
    AppCompatImageView shareIcon;
    TextView shareText;

    CircleImageView previewImage;

    public NewsArticleViewHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    public final void initView(@NonNull View itemView) {
        authorAvatar = itemView.findViewById(R.id.iv_logo);
        authorLayout = itemView.findViewById(R.id.view_group_author);
        authorName = itemView.findViewById(R.id.tv_name);
        publishTime = itemView.findViewById(R.id.tv_time);
        titleText = itemView.findViewById(R.id.tv_title);
        cardLayout = itemView.findViewById(R.id.card);
        newsTitle = itemView.findViewById(R.id.newsTitle);
        previewImage = itemView.findViewById(R.id.iv_preview);

        topicName = itemView.findViewById(R.id.topic_name);
        likeContainer = itemView.findViewById(R.id.like_container);
        likeText = itemView.findViewById(R.id.tv_like);
        likeButton = itemView.findViewById(R.id.btn_like);

        commentContainer = itemView.findViewById(R.id.comment_container);
        commentIcon = itemView.findViewById(R.id.iv_comment);
        commentText = itemView.findViewById(R.id.tv_comment);

        shareContainer = itemView.findViewById(R.id.share_container);
        shareIcon = itemView.findViewById(R.id.iv_share);
        shareText = itemView.findViewById(R.id.tv_share);


        notInterestIcon = itemView.findViewById(R.id.not_interest);

        // The liked and unliked drawables are set once here; refresh and updateLikeView only
        // switch the state.
        likeButton.setLikeDrawable(AppCompatResources.getDrawable(App.instance, R.drawable.ic_news_like_voted));
        likeButton.setUnlikeDrawable(AppCompatResources.getDrawable(App.instance, R.drawable.ic_news_like_bluey_grey));
        authorAvatar.setOnClickListener(this);
        notInterestIcon.setOnClickListener(this);
        authorLayout.setOnClickListener(this);
        likeText.setOnClickListener(this);
        commentIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        commentText.setOnClickListener(this);
        shareText.setOnClickListener(this);
        titleText.setOnClickListener(this);
        // The row itself is a click target too. Unless its id matches a case in onClick, a tap
        // only marks the article clicked and greys the title.
        this.itemView.setOnClickListener(this);
        cardLayout.setOnClickListener(this);
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(final LikeButton likeButton) {
                // Captures the bound article now. The callbacks compare it with data later, so a
                // row recycled to another article isn't changed by an older request.
                final ListArticle article = data;
                if (article != null) {
                    ApiService apiService = ApiFactory.createService(ApiService.class);
                    // Fixed to true here and to false in unLiked, so the request sends "1". The
                    // model is changed only after the server accepts the request.
                    boolean like = true;
                    // Likes target the article's topic id with no comment id.
                    Call<CircleBaseResponse> call = apiService.circleLike(article.topicId, null, like ? "1" : "0");
                    call.enqueue(new Callback<CircleBaseResponse>() {
                        @Override
                        public void onResponse(Call<CircleBaseResponse> call, Response<CircleBaseResponse> response) {
                            if (call.isCanceled()) {
                                return;
                            }
                            // Success needs an HTTP success code, a non-null body, and the body's
                            // own success flag.
                            if (response.isSuccessful() && response.body() != null && response.body().isSuccessful()) {
                                // The captured article is updated even if the row now shows
                                // something else; only the views are guarded by the identity
                                // check.
                                article.like = like ? "1" : "0";
                                // Redraws the like button and count from the model.
                                if (article == data) {
                                    updateLikeView(article);
                                }
                                // send local broadcast to refresh like status.
                                Intent intent = new Intent();
                                // The broadcast carries the article id, the new state, and
                                // key_is_from_bottom set to false, so receivers of
                                // action_like_status can sync the same article.
                                intent.setAction("action_like_status");
                                intent.putExtra("key_article_id", article.id);
                                intent.putExtra("key_like_status", "1".equals(article.like));
                                intent.putExtra("key_is_from_bottom", false);
                                LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
                            } else if (article == data) {
                                // A rejected response sets the button back to unliked, but only
                                // while the row still shows the same article.
                                likeButton.setLiked(!like);
                            }
                        }

                        @Override
                        public void onFailure(Call<CircleBaseResponse> call, Throwable t) {
                            // Cancelled calls and rows that have moved to another article are left
                            // as they are.
                            if (call.isCanceled() || article != data) {
                                return;
                            }
                            likeButton.setLiked(!like);
                        }
                    });
                }
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                // Mirrors liked with like set to false: it sends "0", stores "0" on success, and
                // sets the button back to liked on failure.
                final ListArticle article = data;
                if (article != null) {
                    ApiService apiService = ApiFactory.createService(ApiService.class);
                    boolean like = false;
                    Call<CircleBaseResponse> call = apiService.circleLike(article.topicId, null, like ? "1" : "0");
                    call.enqueue(new Callback<CircleBaseResponse>() {
                        @Override
                        public void onResponse(Call<CircleBaseResponse> call, Response<CircleBaseResponse> response) {
                            if (call.isCanceled()) {
                                return;
                            }
                            if (response.isSuccessful() && response.body() != null && response.body().isSuccessful()) {
                                article.like = like ? "1" : "0";
                                if (article == data) {
                                    updateLikeView(article);
                                }
                                // send local broadcast to refresh like status.
                                Intent intent = new Intent();
                                intent.setAction("action_like_status");
                                intent.putExtra("key_article_id", article.id);
                                intent.putExtra("key_like_status", "1".equals(article.like));
                                intent.putExtra("key_is_from_bottom", false);
                                LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
                            } else if (article == data) {
                                likeButton.setLiked(!like);
                            }
                        }

                        @Override
                        public void onFailure(Call<CircleBaseResponse> call, Throwable t) {
                            if (call.isCanceled() || article != data) {
                                return;
                            }
                            likeButton.setLiked(!like);
                        }
                    });
                }
            }
        });
    }

    @Override
    public final void refresh() {
        // An unbound row keeps its previous content.
        if (data == null) {
            return;
        }

        final ListArticle listArticle = this.data;

        if (listArticle != null && listArticle.topicVO != null) {

            // Without topicVO, the name, avatar and time aren't touched and keep their previous
            // values.
            authorName.setText(listArticle.topicVO.getCommentUserName());
            ImageLoadUtils.loadImage(authorAvatar.getContext(), listArticle.topicVO.getCommentUserLogo(), authorAvatar, R.drawable.ic_default, R.drawable.ic_default);

            // The time comes from the article's updateTime, not from the comment.
            publishTime.setText(TimeUtils2.formatRelativeTime(listArticle.updateTime, true, true));
        }

        if (listArticle != null) {
            String title = listArticle.title;
            // A null title is shown as empty text.
            if (title == null) {
                title = "";
            }
            newsTitle.setText(title);

            // Boutique tag in front of the comment text.
            String comment = listArticle.topicVO != null ? listArticle.topicVO.getComment() : null;
            // The tag text is a localized string. The span covers exactly its characters and is
            // inclusive at the start and exclusive at the end, so the space and comment after it
            // stay unstyled.
            String boutique = App.instance.getString(R.string.boutique);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            int backgroundColor = Color.parseColor("#ffeff1");
            // Sizes are converted from dp: a 4 dp corner radius, 10 dp text, a 4 dp end margin and
            // 5 dp horizontal padding.
            int cornerRadius = DensityUtils.dp2px(App.getInstance(), 4);
            int textColor = Color.parseColor("#ff3a4f");
            int textSize = DensityUtils.dp2px(App.getInstance(), 10.0F);
            ConfigurableRoundRectSpan span = new ConfigurableRoundRectSpan(backgroundColor, cornerRadius, textColor, textSize);
            span.marginEnd = DensityUtils.dp2px(App.getInstance(), 4);
            span.horizontalPadding = DensityUtils.dp2px(App.getInstance(), 5);
            SpannableString boutiqueText = new SpannableString(boutique);
            boutiqueText.setSpan(span, 0, boutique.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The builder always holds at least the tag and a space, so the empty check below
            // never hides the view. A null comment appends nothing.
            builder.append(boutiqueText).append(" ").append(comment == null ? "" : comment);
            titleText.setText(builder);
            if (TextUtils.isEmpty(titleText.getText())) {
                titleText.setVisibility(View.GONE);
            } else {
                titleText.setVisibility(View.VISIBLE);
            }

            // Clicked articles get a grey title, so a recycled row must reset the darker color for
            // unclicked ones.
            if (listArticle.isClicked) {
                titleText.setTextColor(Color.parseColor("#9ca0ab"));
            } else {
                titleText.setTextColor(Color.parseColor("#1b1e25"));
            }

            // Only the first image URL is used; without images the default drawable is shown.
            if (!CollectionUtils.isEmpty(listArticle.imgUrls)) {
                ImageLoadUtils.loadImage(App.getInstance(), listArticle.imgUrls.get(0), previewImage, R.drawable.ic_default, R.drawable.ic_default);
            } else {
                previewImage.setImageResource(R.drawable.ic_default);
            }
        }
        // The three counters are redrawn on every full bind; each helper returns early on a null
        // article.
        updateLikeView(listArticle);
        updateCommentView(listArticle);
        updateShareView(listArticle);
    }

    @Override
    public final void bindPayloads(List<Object> payloads) {
        if (CollectionUtils.isEmpty(payloads)) {
            refresh();
        } else {
            // Only the first payload is read, and it must be a String or the cast throws. Keys
            // other than like, share and comment do nothing.
            switch ((String) payloads.get(0)) {
                case "like":
                    updateLikeView(data);
                    break;
                case "share":
                    updateShareView(data);
                    break;
                case "comment":
                    updateCommentView(data);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected final Intent createDetailIntent(ListArticle article) {
        // Adds the flag and then clears it, so only the first detail intent built after a title
        // tap carries true.
        Intent intent = super.createDetailIntent(article);
        intent.putExtra("is_from_big_picture_comment", isFromBigPictureComment);
        isFromBigPictureComment = false;
        return intent;
    }

    @Override
    public final void onClick(View v) {
        ListArticle article = this.data;
        if (article == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.iv_logo:
            // Taps on the author's avatar or name are registered, but they do nothing.
            case R.id.view_group_author:
                break;
            case R.id.card:
            case R.id.listen_logo_bg:
                openArticle(article);
                break;
            case R.id.not_interest:
                // The not-interested icon opens the report screen with the article id, content
                // type and channel.
                ReportActivity.start(activity, article.id, article.contentType, channelId, false);
                break;
            case R.id.tv_like:
                // Tapping the count text forwards to the like button, which fires the same liked
                // or unLiked listener as a direct tap.
                likeButton.onClick(likeButton);
                break;
            case R.id.iv_share:
            case R.id.tv_share:
                if (fragment != null && fragment.getFragmentManager() != null) {
                    ShareUtils.showArticleShareDialog(fragment.getFragmentManager()
                            , article, ShareUtils.getArticleUrl(article));
                }
                break;
            case R.id.iv_comment:
            case R.id.tv_comment:
                openArticleInternal(article, true);
                break;
            case R.id.tv_title:
                // Set before openArticle so that createDetailIntent can read it and then clear it.
                isFromBigPictureComment = true;
                openArticle(article);
                break;
            default:
                // Any other id marks the model as clicked and greys the title right away; refresh
                // applies the clicked color again on the next bind.
                article.isClicked = true;
                titleText.setTextColor(v.getResources().getColor(R.color.blue_grey));
                break;
        }
    }

    @Override
    public final void onFollowClick(FollowButton followButton) {
        ListArticle article = this.data;
        // Needs a publisher with a non-empty author id; otherwise the tap is ignored.
        if (article == null ||
                article.publisher == null ||
                TextUtils.isEmpty(article.publisher.authorId)) {
            return;
        }
        // An author already followed opens the author page; otherwise the follow state is toggled
        // as an Audio follow.
        if (article.publisher.isFollow) {
            PodcastAuthorActivity.start(activity, article.publisher.authorId);
        } else {
            FollowLabelData data = new FollowLabelData();
            data.id = article.publisher.authorId;
            data.isFollowed = article.publisher.isFollow;
            data.name = article.publisher.name;
            data.displayName = article.publisher.name;
            data.logo = article.publisher.authorLogo;
            data.followType = "Audio";
            FollowManager.getInstance().toggleFollow(data, new FollowManager.FollowCallback() {
                @Override
                public void onSuccess(boolean isFollowed) {
                    // Only a successful toggle updates publisher.isFollow; a failure leaves it
                    // unchanged, and this method redraws no view.
                    article.publisher.isFollow = isFollowed;
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * Updates the like button and like count.
     */
    final void updateLikeView(ListArticle article) {
        if (article == null) {
            return;
        }

        // Only "1" shows the button as liked.
        likeButton.setLiked("1".equals(article.like));
        // Zero or negative counts show the plain label instead of a number.
        if (article.likeNum <= 0) {
            likeText.setText(R.string.like);
        } else {
            likeText.setText(TextFormatter.formatCount(article.likeNum));
        }
    }

    private void updateCommentView(ListArticle article) {
        if (article == null) {
            return;
        }
        // A count of zero or less shows the comment label.
        if (article.commentNum <= 0) {
            commentText.setText(R.string.comment);
        } else {
            commentText.setText(TextFormatter.formatCount(article.commentNum));
        }
    }

    private void updateShareView(ListArticle article) {
        if (article == null) {
            return;
        }
        // A count of zero or less shows the share label.
        if (article.shareNum <= 0) {
            shareText.setText(R.string.share);
        } else {
            shareText.setText(TextFormatter.formatCount(article.shareNum));
        }
    }

    @Override
    protected final ReportEvent.ReportEventBuilder createExposureReport(ListArticle data) {
        ReportEvent.ReportEventBuilder reportEventBuilder = new ReportEvent.ReportEventBuilder();
        // The title goes into the progress field, and itemId is read from the bound data rather
        // than from the argument.
        reportEventBuilder.progress = data.title;
        reportEventBuilder.fromType = channelId;
        reportEventBuilder.itemId = this.data.id;
        // The title field carries the special coverage id, not the article title.
        reportEventBuilder.title = getSpecialCoverageId(data);
        // sourceType "7" is used for both reports; action "01" marks exposure, and the click
        // report below uses "10".
        reportEventBuilder.sourceType = "7";
        reportEventBuilder.action = "01";
        reportEventBuilder.referrer = getReportSource();
        return reportEventBuilder;
    }

    @Override
    protected final ReportEvent.ReportEventBuilder createClickReport(ListArticle data) {
        ReportEvent.ReportEventBuilder reportEventBuilder = new ReportEvent.ReportEventBuilder();
        reportEventBuilder.fromType = channelId;
        // Unlike the exposure report, itemId here comes from the argument.
        reportEventBuilder.itemId = data.id;
        reportEventBuilder.sourceType = "7";
        reportEventBuilder.referrer = getReportSource();
        reportEventBuilder.action = "10";
        return reportEventBuilder;
    }
}
