/*
 * Binds a ListArticle to a feed card with a title, a row of three images, the publisher name and
 * logo, a relative publish time and a comment count, and sends its clicks on. initView looks up
 * the views once and makes the holder the click listener for both the whole card and the
 * not-interest icon. refresh clears the recycled views, then fills them from data and stores the
 * article as the tag of both clickable views. onClick reads the article back from the clicked
 * view's tag, so a view must have been refreshed before its clicks can be handled.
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

public final class ArticleHolder2 extends ArticleViewHolder2<ListArticle> implements View.OnClickListener {

    private ImageView image1, image2, image3, logoIcon, notInterestIcon;
    private TextView sourceText;
    private TextView publishTimeText;
    private View followLabelLayout;
    private TextView followNameText;
    private AppCompatImageView followLogo;
    private View commentPicLayout;
    private TextView commentNumText;
    private TextView titleText;
    private View picListLayout;

    public ArticleHolder2(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    public final void initView(@NonNull View item) {
        followLogo = item.findViewById(R.id.iv_logo);
        followNameText = item.findViewById(R.id.tv_name);
        followLabelLayout = item.findViewById(R.id.ll_label);
        titleText = item.findViewById(com.facebook.R.id.title);
        picListLayout = item.findViewById(R.id.pic_list);
        image1 = item.findViewById(R.id.image_1);
        image2 = item.findViewById(R.id.image_2);
        image3 = item.findViewById(R.id.image_3);
        sourceText = item.findViewById(R.id.source);
        logoIcon = item.findViewById(R.id.logo_img);
        publishTimeText = item.findViewById(R.id.publish_time);
        commentNumText = item.findViewById(R.id.comment_num);
        commentPicLayout = item.findViewById(R.id.comment_pic);
        notInterestIcon = item.findViewById(R.id.not_interest);
        // The icon and the card share one listener, and onClick tells them apart by view id.
        notInterestIcon.setOnClickListener(this);
        item.setOnClickListener(this);
    }

    @Override
    public final void bindPayloads(List<Object> payloads) {
    }

    @Override
    public final void refresh() {
        // A recycled holder still shows the previous article's images, label and name, so these
        // are reset before the new article is bound.
        picListLayout.setVisibility(View.GONE);
        image1.setImageDrawable(null);
        image2.setImageDrawable(null);
        image3.setImageDrawable(null);
        ListArticle article = data;
        followLabelLayout.setVisibility(View.GONE);
        followNameText.setText("");
        followLogo.setImageResource(R.drawable.ic_ico_label_2);
        // The follow label appears only in the "follow" channel when follows is non-empty. For
        // example, channelId "follow" with one follow shows the label, while any other channel
        // keeps it hidden.
        if ("follow".equals(channelId) && article.follows != null && article.follows.size() > 0) {
            followLabelLayout.setVisibility(View.VISIBLE);
            // The label's name and logo come from the first cached label that the helper finds
            // among the article's follows, and the logo falls back to the label placeholder
            // drawable.
            FollowLabelData followLabelData = FollowLabelHelper.findFirstCachedLabel(article.follows);
            followNameText.setText(followLabelData.name);
            FollowManager.getInstance();
            FollowManager.loadLogoOrPlaceholder(followLogo, followLabelData, R.drawable.ic_ico_label_2);
        }

        // onClick casts these tags back to ListArticle, so both clickable views must carry the
        // current article.
        itemView.setTag(article);
        notInterestIcon.setTag(article);

        String title = getDisplayTitle(article);
        // In the follow channel the bare display title is shown, and elsewhere buildSubTitle
        // builds the text from the article and that title.
        titleText.setText("follow".equals(channelId) ? title : buildSubTitle(article, title));
        // Articles already opened are drawn in a lighter grey. onClick sets isClicked, so the
        // colour survives a later rebind.
        if (article.isClicked) {
            titleText.setTextColor(Color.parseColor("#9ca0ab"));
        } else {
            titleText.setTextColor(Color.parseColor("#1b1e25"));
        }
        // When enabled is set, the image row stays hidden whatever the article's image count is.
        if (enabled) {
            picListLayout.setVisibility(View.GONE);
        } else {
            // The image row needs more than two URLs, and only the first three are loaded. With
            // two URLs the row stays GONE from the reset above.
            if (article.imgUrls != null && article.imgUrls.size() > 2) {
                picListLayout.setVisibility(View.VISIBLE);
                appService.loadImage(image1.getContext(), article.imgUrls.get(0), image1, R.drawable.ic_default, R.drawable.ic_default);
                appService.loadImage(image2.getContext(), article.imgUrls.get(1), image2, R.drawable.ic_default, R.drawable.ic_default);
                appService.loadImage(image3.getContext(), article.imgUrls.get(2), image3, R.drawable.ic_default, R.drawable.ic_default);
            }
        }

        // A missing publisher hides both the source text and the logo. A publisher with an empty
        // logo string shows the name without a logo.
        if (article.publisher != null) {
            sourceText.setMaxWidth(DimenUtils.getSourceMaxWidth(sourceText.getContext()));
            sourceText.setVisibility(View.VISIBLE);
            logoIcon.setVisibility(View.VISIBLE);
            sourceText.setText(article.publisher.name);
            if (!TextUtils.isEmpty(article.publisher.logo)) {
                logoIcon.setVisibility(View.VISIBLE);
                appService.loadImage(logoIcon.getContext(), article.publisher.logo, logoIcon, R.drawable.ic_default, R.drawable.ic_default);
            } else {
                logoIcon.setVisibility(View.GONE);
            }
        } else {
            sourceText.setVisibility(View.GONE);
            logoIcon.setVisibility(View.GONE);
        }
        publishTimeText.setText(TimeUtils2.formatRelativeTime(article.updateTime, true, isSpecialTopicFeed()));
        commentNumText.setText(TextFormatter.formatCount(article.commentNum));
        // The formatted count is always set, but both views are hidden when the count is exactly
        // zero.
        if (article.commentNum == 0) {
            commentPicLayout.setVisibility(View.GONE);
            commentNumText.setVisibility(View.GONE);
        } else {
            commentPicLayout.setVisibility(View.VISIBLE);
            commentNumText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onClick(View v) {
        // The tag set in refresh holds the article for either clickable view.
        ListArticle item = (ListArticle) v.getTag();
        if (v.getId() == R.id.not_interest) {
            ReportActivity.start(activity, item.id, 0, channelId, false);
        } else {
            // The article is marked and recoloured right away, so the title looks read before any
            // rebind, and then the article opens.
            item.isClicked = true;
            titleText.setTextColor(publishTimeText.getResources().getColor(R.color.blue_grey));
            openArticle(item);
        }

    }
}
