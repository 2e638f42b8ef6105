/*
 * Extends the micro blog card with a video preview image and a duration. initView and refresh
 * first do the parent's work, then bind the two extra views from the first entry of microblogVOS.
 * getCardType changes the card type sent in analytics.
 */
package com.fentedex.news.viewholder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import com.fentedex.news.data.ListArticle;
import com.fentedex.news.microblog.download.MicroBlogUtils;
import com.transsnet.news.more.common.R;

/**
 * 影片类型的微刊
 */
public final class MicroBlogVideoHolder extends MicroBlogHolder {

    private AppCompatImageView previewImage;
    private TextView durationText;

    public MicroBlogVideoHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    public final void initView(@NonNull View item) {
        super.initView(item);
        previewImage = item.findViewById(R.id.iv_preview);
        durationText = item.findViewById(R.id.tv_duration);
    }

    @Override
    public final void refresh() {
        super.refresh();
        final ListArticle article = data;
        // A null article returns here, after the parent has already handled the null case.
        if (article == null) {
            return;
        }
        // When microblogVOS is null or empty, the preview and duration views are not touched.
        if (article.microblogVOS != null && article.microblogVOS.size() > 0) {
            appService.loadImage(previewImage.getContext(), article.microblogVOS.get(0).thumbnail, previewImage, R.drawable.ic_default, R.drawable.ic_default);
            durationText.setText(MicroBlogUtils.formatDuration(article.microblogVOS.get(0).videoTime));
        }
    }

    @Override
    protected final String getCardType() {
        return "micro_blog_video";
    }
}
