/*
 * Binds a text-only feed article into a list row and handles taps on the row and on its
 * not-interest icon. initView looks up the child views once and makes the holder the click
 * listener for both the row and the icon. refresh then fills the views from the inherited data and
 * channelId, and stores the article as the tag of both clickable views. onClick reads the article
 * back from the tapped view's tag and either opens the report screen or marks the article clicked
 * and opens it.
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
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.detailmore.ReportActivity;
import com.fentedex.news.follow.FollowManager;
import com.fentedex.news.util2.DimenUtils;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.util2.TimeUtils2;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class ArticleViewHolder extends ArticleViewHolder2<ListArticle> implements View.OnClickListener {

    /**
     * Label strip views, filled only in the follow channel when the article carries follow labels.
     */
    private AppCompatImageView labelLogo;
    private TextView labelName;
    private View labelLayout;

    private TextView title;
    private TextView source;
    private ImageView sourceLogo;
    private TextView publishTime;
    private View commentPic;
    private TextView commentNum;
    private ImageView notInterest;

    public ArticleViewHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    public final void bindPayloads(List<Object> payloads) {

    }

    @Override
    public final void refresh() {
        ListArticle listArticle = data;
        // The strip is reset before anything else because holders are reused, so a row never keeps
        // an earlier article's label; outside the follow channel it stays hidden.
        labelLayout.setVisibility(View.GONE);
        labelName.setText("");
        labelLogo.setImageResource(R.drawable.ic_ico_label_2);
        if ("follow".equals(channelId)) {
            if (listArticle.follows != null && listArticle.follows.size() > 0) {
                labelLayout.setVisibility(View.VISIBLE);
                FollowLabelData followLabel = FollowLabelHelper.findFirstCachedLabel(listArticle.follows);
                labelName.setText(followLabel.name);
                FollowManager.getInstance();
                // The first cached follow label supplies the name, and its logo loads into
                // labelLogo with the label drawable as fallback.
                FollowManager.loadLogoOrPlaceholder(labelLogo, followLabel, R.drawable.ic_ico_label_2);
            } else {
                labelLayout.setVisibility(View.GONE);
            }
        }

        // Both tags hold the article so onClick can recover it from whichever of the two views was
        // tapped.
        itemView.setTag(listArticle);
        notInterest.setTag(listArticle);

        String displayTitle = getDisplayTitle(listArticle);
        // Only channels other than follow pass the title through buildSubTitle; the follow channel
        // shows the display title unchanged.
        title.setText(!"follow".equals(channelId) ? buildSubTitle(listArticle, displayTitle) : displayTitle);

        // isClicked is set in onClick, so an article opened earlier is drawn in the read color
        // whenever its row is bound again.
        if (listArticle.isClicked) {
            title.setTextColor(Color.parseColor("#9ca0ab"));
        } else {
            title.setTextColor(Color.parseColor("#1b1e25"));
        }

        if (listArticle.publisher != null) {
            source.setVisibility(View.VISIBLE);
            sourceLogo.setVisibility(View.VISIBLE);
            // The publisher name is capped at a width taken from DimenUtils, so a long name cannot
            // grow past it.
            source.setMaxWidth(DimenUtils.getMaxSourceWidth(source.getContext()));
            source.setText(listArticle.publisher.name);

            // The logo is shown only for a non-empty URL; ic_default serves as both placeholder
            // and error image.
            if (!TextUtils.isEmpty(listArticle.publisher.logo)) {
                sourceLogo.setVisibility(View.VISIBLE);
                appService.loadImage(sourceLogo.getContext(),
                        listArticle.publisher.logo,
                        sourceLogo,
                        R.drawable.ic_default,
                        R.drawable.ic_default);
            } else {
                sourceLogo.setVisibility(View.GONE);
            }
        } else {
            source.setVisibility(View.GONE);
            sourceLogo.setVisibility(View.GONE);
        }
        publishTime.setText(TimeUtils2.formatRelativeTime(listArticle.updateTime, true, isSpecialTopicFeed()));
        commentNum.setText(TextFormatter.formatCount(listArticle.commentNum));
        // A zero count hides both the comment icon and the number; the text is still set first, so
        // it is current whenever they show again.
        if (listArticle.commentNum == 0) {
            commentPic.setVisibility(View.GONE);
            commentNum.setVisibility(View.GONE);
        } else {
            commentPic.setVisibility(View.VISIBLE);
            commentNum.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onClick(View v) {
        // Both registered views carry the article as their tag, set in refresh.
        ListArticle article = (ListArticle) v.getTag();
        if (v.getId() == R.id.not_interest) {
            // The second argument is 0 here, while VideoCardViewHolder passes 1 for its own
            // not-interest action.
            ReportActivity.start(activity, article.id, 0, channelId, false);
        } else {
            // The model is updated as well as the view, so the read state survives recycling; this
            // color comes from a resource, not the hex value used in refresh.
            article.isClicked = true;
            title.setTextColor(publishTime.getResources().getColor(R.color.blue_grey));
            openArticle(article);
        }
    }

    @Override
    public final void initView(@NonNull View itemView) {
        labelLogo = itemView.findViewById(R.id.iv_logo);
        labelName = itemView.findViewById(R.id.tv_name);
        labelLayout = itemView.findViewById(R.id.ll_label);

        // The title id is taken from the com.facebook R class, not the module's own R.
        title = itemView.findViewById(com.facebook.R.id.title);
        source = itemView.findViewById(R.id.source);
        sourceLogo = itemView.findViewById(R.id.logo_img);
        publishTime = itemView.findViewById(R.id.publish_time);
        commentPic = itemView.findViewById(R.id.comment_pic);
        commentNum = itemView.findViewById(R.id.comment_num);
        notInterest = itemView.findViewById(R.id.not_interest);
        // Both listeners are this holder; onClick tells the two apart by view id.
        notInterest.setOnClickListener(this);
        itemView.setOnClickListener(this);
    }
}
