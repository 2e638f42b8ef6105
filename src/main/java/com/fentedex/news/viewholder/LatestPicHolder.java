/*
 * Binds one article row in a feed: title, optional thumbnail, publisher, relative time, comment
 * count, editor-picks badge, an optional follow label and an audio chip. refresh sets both
 * branches of most view states, because a recycled row keeps the previous article's state. The
 * article is stored as a tag on the row, on the not-interested button and on both audio chips.
 * onClick reads that tag back to play audio, open the article or open the report screen.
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

import com.fentedex.common.util.DensityUtils;
import com.fentedex.news.channel.FollowLabelHelper;
import com.fentedex.news.data.AudioVO;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.detailmore.ReportActivity;
import com.fentedex.news.follow.FollowManager;
import com.fentedex.news.listening.util.AudioUtils;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.util2.TimeUtils2;
import com.fentedex.news.widget.CircleImageView;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class LatestPicHolder extends ArticleViewHolder2<ListArticle> implements View.OnClickListener {

    @Override
    public final void refresh() {
        final ListArticle listArticle = this.data;
        // Reset first so a recycled row does not keep the previous article's follow label.
        labelLayout.setVisibility(View.GONE);
        nameText.setText("");
        logoImage.setImageResource(R.drawable.ic_ico_label_2);
        // The label appears only in the follow channel and only when the article has follow
        // labels.
        if ("follow".equals(channelId)
                && listArticle.follows != null && listArticle.follows.size() > 0) {
            labelLayout.setVisibility(View.VISIBLE);
            // Relies on findFirstCachedLabel returning a label whenever follows is non-empty,
            // since its name is read directly.
            FollowLabelData data = FollowLabelHelper.findFirstCachedLabel(listArticle.follows);
            nameText.setText(data.name);
            final FollowManager manager = FollowManager.getInstance();
            manager.loadLogoOrPlaceholder(logoImage, data, R.drawable.ic_ico_label_2);
        }

        // These tags carry the article to onClick, which casts the clicked view's tag back to
        // ListArticle.
        itemView.setTag(listArticle);
        notInterestButton.setTag(listArticle);
        String title = getDisplayTitle(listArticle);
        // Outside the follow channel the title passes through buildSubTitle; inside it, the result
        // of getDisplayTitle is shown as is.
        titleText.setText(!"follow".equals(channelId) ? buildSubTitle(listArticle, title) : title);
        // Clicked and unclicked articles get different title colors; both branches set a color so
        // a recycled row does not keep the wrong one.
        if (listArticle.isClicked) {
            titleText.setTextColor(Color.parseColor("#9ca0ab"));
        } else {
            titleText.setTextColor(Color.parseColor("#1b1e25"));
        }

        // When enabled is set, the picture is hidden whatever images the article holds.
        if (enabled) {
            picView.setVisibility(View.GONE);
        } else {
            // Only the first image URL is loaded.
            if (listArticle.imgUrls == null || listArticle.imgUrls.size() == 0) {
                picView.setVisibility(View.GONE);
            } else {
                picView.setVisibility(View.VISIBLE);
                appService.loadImage(picView.getContext(), listArticle.imgUrls.get(0),
                        picView, R.drawable.ic_default, R.drawable.ic_default);
            }
        }
        if (listArticle.publisher != null) {
            sourceText.setVisibility(View.VISIBLE);
            // The source width is capped at 120 dp, converted to pixels for the current screen
            // density.
            sourceText.setMaxWidth(DensityUtils.dpToPx(sourceText.getContext(), 120));
            sourceText.setText(listArticle.publisher.name);
        } else {
            // With no publisher the text is cleared, but visibility is left as it was.
            sourceText.setText("");
        }
        String time = TimeUtils2.formatRelativeTime(listArticle.updateTime, true, isSpecialTopicFeed());
        publishTimeText.setText(time);
        // A zero count hides both the icon and the number rather than showing 0.
        if (listArticle.commentNum == 0) {
            commentPicView.setVisibility(View.GONE);
            commentNumText.setVisibility(View.GONE);
        } else {
            commentNumText.setText(TextFormatter.formatCount(listArticle.commentNum));
            commentPicView.setVisibility(View.VISIBLE);
            commentNumText.setVisibility(View.VISIBLE);
        }

        if (listArticle.isEditorPicks) {
            editorPicksContainer.setVisibility(View.VISIBLE);
        } else {
            editorPicksContainer.setVisibility(View.GONE);
        }
        AudioVO audioVO = listArticle.audioVO;
        // The audio chip needs both the audio flag and an AudioVO; otherwise all three audio views
        // are hidden.
        if (listArticle.isAudio && audioVO != null) {
            // Both chips get the tag, because either one may be the chip that is shown and
            // clicked.
            listeningErrorContainer.setTag(listArticle);
            listeningNormalContainer.setTag(listArticle);
            // A size of zero or less, or an empty URL, shows the error chip in place of the size
            // chip; exactly one of the two chips is visible.
            if (audioVO.audioSize <= 0.0f || TextUtils.isEmpty(audioVO.audioUrl)) {
                listeningErrorContainer.setVisibility(View.VISIBLE);
                // A playing article uses the white earphone on the red background, and a stopped
                // one the black earphone on the white background, in both chips.
                if (listArticle.isAudioPlaying) {
                    listeningErrorEarphone.setImageResource(R.drawable.svg_listening_earphone_white);
                    listeningErrorContainer.setBackgroundResource(R.drawable.shape_red_bg_15dp);
                } else {
                    listeningErrorEarphone.setImageResource(R.drawable.svg_listening_earphone_black);
                    listeningErrorContainer.setBackgroundResource(R.drawable.shape_white_bg_15dp);
                }
                listeningNormalContainer.setVisibility(View.GONE);
            } else {
                listeningNormalContainer.setVisibility(View.VISIBLE);
                listeningSizeText.setText(AudioUtils.formatFileSize(audioVO.audioSize));
                if (listArticle.isAudioPlaying) {
                    listeningSizeText.setTextColor(Color.WHITE);
                    listeningNormalEarphone.setImageResource(R.drawable.svg_listening_earphone_white);
                    listeningNormalContainer.setBackgroundResource(R.drawable.shape_red_bg_15dp);
                } else {
                    listeningSizeText.setTextColor(listeningSizeText.getContext().getResources().getColor(R.color.charcoal_grey));
                    listeningNormalEarphone.setImageResource(R.drawable.svg_listening_earphone_black);
                    listeningNormalContainer.setBackgroundResource(R.drawable.shape_white_bg_15dp);
                }
                listeningErrorContainer.setVisibility(View.GONE);
            }
            // Duration shows only for a positive audioTime, whichever chip is visible.
            if (audioVO.audioTime > 0) {
                listeningDurationText.setVisibility(View.VISIBLE);
                listeningDurationText.setText(AudioUtils.formatDuration(audioVO.audioTime));
            } else {
                listeningDurationText.setVisibility(View.GONE);
            }
        } else {
            listeningErrorContainer.setVisibility(View.GONE);
            listeningNormalContainer.setVisibility(View.GONE);
            listeningDurationText.setVisibility(View.GONE);
        }
    }

    private TextView titleText;

    private CircleImageView picView;

    private ImageView notInterestButton;

    private CircleImageView logoView;

    private TextView sourceText;

    private TextView publishTimeText;

    private View commentPicView;

    private TextView commentNumText;

    private View editorPicksContainer;

    private AppCompatImageView logoImage;

    private TextView nameText;

    private View labelLayout;

    private View listeningErrorContainer;

    private View listeningNormalContainer;

    private ImageView listeningErrorEarphone;

    private ImageView listeningNormalEarphone;

    private TextView listeningSizeText;

    private TextView listeningDurationText;

    public LatestPicHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    public final void initView(@NonNull View view) {
        logoImage = (AppCompatImageView) itemView.findViewById(R.id.iv_logo);
        nameText = (TextView) itemView.findViewById(R.id.tv_name);
        labelLayout = itemView.findViewById(R.id.ll_label);

        titleText = (TextView) view.findViewById(R.id.title_text);
        picView = (CircleImageView) view.findViewById(R.id.pic);
        notInterestButton = (ImageView) view.findViewById(R.id.not_interest);
        logoView = (CircleImageView) view.findViewById(R.id.logo_img);
        sourceText = (TextView) view.findViewById(R.id.source);
        publishTimeText = (TextView) view.findViewById(R.id.publish_time);
        commentPicView = view.findViewById(R.id.comment_pic);
        commentNumText = (TextView) view.findViewById(R.id.comment_num);
        notInterestButton.setOnClickListener(this);
        itemView.setOnClickListener(this);
        editorPicksContainer = view.findViewById(R.id.editor_picks_container);
        listeningErrorContainer = view.findViewById(R.id.listening_error_container_layout);
        listeningNormalContainer = view.findViewById(R.id.listening_normal_container_layout);
        listeningErrorEarphone = (ImageView) view.findViewById(R.id.listening_error_earphone_view);
        listeningNormalEarphone = (ImageView) view.findViewById(R.id.listening_normal_earphone_view);
        listeningSizeText = (TextView) view.findViewById(R.id.listening_size_view);
        listeningDurationText = (TextView) view.findViewById(R.id.listening_duration_view);
        listeningErrorContainer.setOnClickListener(this);
        listeningNormalContainer.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        // Every view that has this listener gets its tag set in refresh, so the cast reads the
        // bound article.
        ListArticle tag = (ListArticle) v.getTag();
        int id = v.getId();
        // Audio chips start playback only when it is not already playing, and then always open the
        // article, so a second tap does not restart the audio.
        if (id == R.id.listening_error_container_layout || id == R.id.listening_normal_container_layout) {
            if (!tag.isAudioPlaying) {
                playAudio(tag);
            }
            openArticle(tag);
        } else if (id == R.id.not_interest) {
            // Opens the report screen for this article's id in the current channel.
            ReportActivity.start(activity, tag.id, 0, channelId, false);
        } else {
            // In the listening channel a tap anywhere on the row also starts the audio; in other
            // channels it only opens the article.
            if (TextUtils.equals(channelId, "listening") && !tag.isAudioPlaying) {
                playAudio(tag);
            }
            openArticle(tag);
        }
    }

    @Override
    public final void bindPayloads(List list) {
    }
}
