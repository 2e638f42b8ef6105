/*
 * Binds one ListArticle into a list row: title, optional picture, publisher, relative time,
 * comment count, a follow label and audio controls. initView looks up every child view once and
 * makes this holder the click listener for the row, the not-interest icon and both audio
 * containers. refresh fills those views from the inherited data field and stores the article as a
 * tag on each clickable view; onClick reads the article back from the tag, so a click is only
 * handled correctly after refresh has run. Which parts appear depends on channelId, the enabled
 * flag and the article's audio fields.
 */
package com.fentedex.news.viewholder;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.channel.FollowLabelHelper;
import com.fentedex.news.data.AudioVO;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.detailmore.ReportActivity;
import com.fentedex.news.follow.FollowManager;
import com.fentedex.news.listening.util.AudioUtils;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.util2.TimeUtils2;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class ArticleHolder3 extends ArticleViewHolder2<ListArticle> implements View.OnClickListener {
    private ImageView notInterestView;
    private TextView titleView;
    private ImageView picView;
    private TextView sourceView;
    private ImageView logoView;
    private TextView publishTimeView;
    private View commentPicView;
    private TextView commentNumView;
    private View picContainer;
    private AppCompatImageView labelIconView;
    private TextView labelNameView;
    private View labelLayout;
    private View errorContainer;
    private View normalContainer;
    private ImageView errorEarphoneView;
    private ImageView normalEarphoneView;
    private TextView sizeView;
    private TextView durationView;

    public ArticleHolder3(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    public final void bindPayloads(List<Object> payloads) {

    }

    @Override
    public final void initView(@NonNull View rootView) {
        this.labelIconView = rootView.findViewById(R.id.iv_logo);
        this.labelNameView = rootView.findViewById(R.id.tv_name);
        this.labelLayout = rootView.findViewById(R.id.ll_label);
        titleView = (TextView) rootView.findViewById(com.facebook.R.id.title);
        picView = (ImageView) rootView.findViewById(R.id.pic);
        sourceView = (TextView) rootView.findViewById(R.id.source);
        logoView = (ImageView) rootView.findViewById(R.id.logo_img);
        publishTimeView = (TextView) rootView.findViewById(R.id.publish_time);
        commentPicView = rootView.findViewById(R.id.comment_pic);
        commentNumView = (TextView) rootView.findViewById(R.id.comment_num);
        notInterestView = (ImageView) rootView.findViewById(R.id.not_interest);
        // The row and the icon share one listener; onClick tells them apart by view id and falls
        // back to the row behaviour for any id it does not list.
        notInterestView.setOnClickListener(this);
        rootView.setOnClickListener(this);
        picContainer = rootView.findViewById(R.id.pic_container);
        errorContainer = rootView.findViewById(R.id.listening_error_container_layout);
        normalContainer = rootView.findViewById(R.id.listening_normal_container_layout);
        errorEarphoneView = rootView.findViewById(R.id.listening_error_earphone_view);
        normalEarphoneView = rootView.findViewById(R.id.listening_normal_earphone_view);
        sizeView = rootView.findViewById(R.id.listening_size_view);
        durationView = rootView.findViewById(R.id.listening_duration_view);
        // Both audio containers go to the same onClick case, so the error layout and the normal
        // layout react to a click in the same way.
        errorContainer.setOnClickListener(this);
        normalContainer.setOnClickListener(this);
    }

    @Override
    public final void refresh() {
        // The picture is cleared and hidden first, so an image from an earlier refresh does not
        // remain when this article has no image or pictures are turned off.
        picView.setImageDrawable(null);
        picView.setVisibility(View.GONE);
        final ListArticle article = data;

        // The label is reset to hidden, with empty text and the default icon. It is shown again
        // only in the "follow" channel when the article has at least one follow entry.
        labelLayout.setVisibility(View.GONE);
        labelNameView.setText("");
        labelIconView.setImageResource(R.drawable.ic_ico_label_2);
        if ("follow".equals(channelId)
                && article.follows != null
                && article.follows.size() > 0) {
            labelLayout.setVisibility(View.VISIBLE);
            // The label shown is the one findFirstCachedLabel picks from the follows list. Its
            // name fills the text, and its logo is loaded with ic_ico_label_2 as the fallback.
            FollowLabelData labelData = FollowLabelHelper.findFirstCachedLabel(article.follows);
            labelNameView.setText(labelData.name);
            FollowManager.getInstance().loadLogoOrPlaceholder(labelIconView, labelData, R.drawable.ic_ico_label_2);
        }

        // Both tags carry the article to onClick, which casts the tag back to ListArticle.
        itemView.setTag(article);
        notInterestView.setTag(article);
        String displayTitle = getDisplayTitle(article);
        // In the "follow" channel the plain display title is shown; in every other channel the
        // text comes from buildSubTitle applied to the article and that title.
        if ("follow".equals(channelId)) {
            titleView.setText(displayTitle);
        } else {
            titleView.setText(buildSubTitle(article, displayTitle));
        }
        // Both branches set a colour, so the title colour always follows isClicked even when a
        // different article was shown before.
        if (article.isClicked) {
            titleView.setTextColor(Color.parseColor("#9ca0ab"));
        } else {
            titleView.setTextColor(Color.parseColor("#1b1e25"));
        }
        // When enabled is true the picture area is hidden whatever imgUrls holds. Otherwise only
        // the first URL is loaded, with ic_default passed for both drawable arguments.
        if (enabled) {
            picContainer.setVisibility(View.GONE);
            picView.setVisibility(View.GONE);
        } else {
            if (article.imgUrls != null && article.imgUrls.size() > 0) {
                picContainer.setVisibility(View.VISIBLE);
                picView.setVisibility(View.VISIBLE);
                appService.loadImage(picView.getContext(), article.imgUrls.get(0), picView, R.drawable.ic_default, R.drawable.ic_default);
            }
        }

        // A null publisher hides both the name and the logo. The logo is also hidden when
        // publisher.logo is null or empty, since TextUtils.isEmpty covers both cases.
        if (article.publisher != null) {
            sourceView.setVisibility(View.VISIBLE);
            logoView.setVisibility(View.VISIBLE);
            sourceView.setText(article.publisher.name);
            if (!TextUtils.isEmpty(article.publisher.logo)) {
                logoView.setVisibility(View.VISIBLE);
                appService.loadImage(logoView.getContext(), article.publisher.logo, logoView, R.drawable.ic_default, R.drawable.ic_default);
            } else {
                logoView.setVisibility(View.GONE);
            }
        } else {
            sourceView.setVisibility(View.GONE);
            logoView.setVisibility(View.GONE);
        }
        // The time text is built from updateTime, the fixed flag true and the result of
        // isSpecialTopicFeed.
        publishTimeView.setText(TimeUtils2.formatRelativeTime(article.updateTime, true, isSpecialTopicFeed()));
        commentNumView.setText(TextFormatter.formatCount(article.commentNum));
        // The count text is always set, but the icon and the text are hidden only when commentNum
        // is exactly 0. For example, 0 hides both and 12 shows the formatted count.
        if (article.commentNum == 0) {
            commentPicView.setVisibility(View.GONE);
            commentNumView.setVisibility(View.GONE);
        } else {
            commentPicView.setVisibility(View.VISIBLE);
            commentNumView.setVisibility(View.VISIBLE);
        }


        AudioVO audioVO = article.audioVO;
        // The audio section needs both isAudio and a non-null audioVO. The tags let a click on
        // either container find the article.
        if (article.isAudio && audioVO != null) {
            errorContainer.setTag(article);
            normalContainer.setTag(article);
            // The error layout is used when audioSize is 0 or less, or when audioUrl is null or
            // empty. For example, a size of 0 with a valid URL still shows the error layout; a
            // positive size with a URL shows the normal layout with the formatted size.
            if (audioVO.audioSize <= 0 || TextUtils.isEmpty(audioVO.audioUrl)) {
                errorContainer.setVisibility(View.VISIBLE);
                // While the article is playing, the earphone is white on the red background;
                // otherwise it is black on the white background.
                if (article.isAudioPlaying) {
                    errorEarphoneView.setImageResource(R.drawable.svg_listening_earphone_white);
                    errorContainer.setBackgroundResource(R.drawable.shape_red_bg_15dp);
                } else {
                    errorEarphoneView.setImageResource(R.drawable.svg_listening_earphone_black);
                    errorContainer.setBackgroundResource(R.drawable.shape_white_bg_15dp);
                }
                normalContainer.setVisibility(View.GONE);
            } else {
                normalContainer.setVisibility(View.VISIBLE);
                sizeView.setText(AudioUtils.formatFileSize(audioVO.audioSize));
                // In the normal layout the size text colour also changes: white while playing,
                // charcoal_grey otherwise.
                if (article.isAudioPlaying) {
                    sizeView.setTextColor(Color.WHITE);
                    normalEarphoneView.setImageResource(R.drawable.svg_listening_earphone_white);
                    normalContainer.setBackgroundResource(R.drawable.shape_red_bg_15dp);
                } else {
                    sizeView.setTextColor(sizeView.getContext().getResources().getColor(R.color.charcoal_grey));
                    normalEarphoneView.setImageResource(R.drawable.svg_listening_earphone_black);
                    normalContainer.setBackgroundResource(R.drawable.shape_white_bg_15dp);
                }
                errorContainer.setVisibility(View.GONE);
            }
            // Duration is shown under either layout, and only when audioTime is greater than 0.
            if (audioVO.audioTime > 0) {
                durationView.setVisibility(View.VISIBLE);
                durationView.setText(AudioUtils.formatDuration(audioVO.audioTime));
            } else {
                durationView.setVisibility(View.GONE);
            }
        } else {
            // For a non-audio article both containers and the duration are hidden, so an audio
            // layout from an earlier refresh does not stay visible.
            errorContainer.setVisibility(View.GONE);
            normalContainer.setVisibility(View.GONE);
            durationView.setVisibility(View.GONE);
        }
    }


    @Override
    public final void onClick(View view) {
        // The tag is the article stored by refresh. The row and the not-interest icon are tagged
        // on every refresh; the audio containers are tagged only in the audio branch.
        final ListArticle article = (ListArticle) view.getTag();
        switch (view.getId()) {
            case R.id.not_interest:
                // The not-interest icon opens ReportActivity with the article id, 0, channelId and
                // false; the article itself is not opened.
                ReportActivity.start(activity, article.id, 0, channelId, false);
                break;
            case R.id.listening_error_container_layout:
            case R.id.listening_normal_container_layout:
                // A click on an audio container starts playback only when the article is not
                // already playing. The article is opened in both cases, so clicking an item that
                // is playing opens it without restarting it.
                if (!article.isAudioPlaying) {
                    playAudio(article);
                }
                openArticle(article);
                break;
            default:
                // A click on the row plays the audio only in the "listening" channel and only when
                // it is not already playing. The article is always opened.
                if (TextUtils.equals(channelId, "listening") && !article.isAudioPlaying) {
                    playAudio(article);
                }
                openArticle(article);
                break;
        }
    }
}
