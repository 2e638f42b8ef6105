/*
 * Extends the microblog row with a photo grid. After the base binding it shows up to nine image
 * URLs from the article's media list, or hides the grid when images are switched off or the list
 * is empty. Photo taps follow the same selection-mode rule as the rest of the row.
 */
package com.fentedex.news.microblog.holder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.microblog.download.MicroBlogUtils;
import com.fentedex.news.microblog.ui.MicroBlogDetailActivity;
import com.fentedex.news.microblog.ui.MicroBlogPhotoActivity;
import com.fentedex.news.microblog.ui.view.PhotoGroupView;
import com.transsnet.news.more.common.R;

public final class MicroBlogImageHolder extends BaseMicroBlogHolder {
  private PhotoGroupView photoGroup;

  public MicroBlogImageHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
    super(activity, fragment, itemView);
  }

  @Override
  protected void initViews(@NonNull View itemView) {
    super.initViews(itemView);
    photoGroup = itemView.findViewById(R.id.photo_group);
    // The grid shows at most nine photos.
    photoGroup.setMaxPhotoNum(9);
  }

  @Override
  public void bindArticle(ListArticle article, boolean selectionMode, boolean selected) {
    super.bindArticle(article, selectionMode, selected);

    // The base call has already run, so every other view is up to date before the grid may be
    // hidden here. This override needs a non-null article.
    if (imagesDisabled || article.microblogVOS == null || article.microblogVOS.size() <= 0) {
      photoGroup.setVisibility(View.GONE);
      return;
    }

    photoGroup.setVisibility(View.VISIBLE);
    // A single photo sets the card ratio from that photo's own width and height; grids of two or
    // more keep their layout.
    if (article.microblogVOS.size() == 1) {
      photoGroup.updateCardRatio(article.microblogVOS.get(0).width, article.microblogVOS.get(0).height, false);
    }
    photoGroup.setUrlList(MicroBlogUtils.extractImageUrls(article.microblogVOS));
    // A photo tap flips selection while selecting. Otherwise it opens the photo viewer at the
    // tapped index, and on the detail screen it also sends an image-open event.
    photoGroup.setPhotoClickListener(position -> {
      if (selectionMode) {
        toggleSelection();
        return;
      }

      MicroBlogPhotoActivity.start2(activity, article, position);
      if (activity instanceof MicroBlogDetailActivity) {
        ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
        builder.itemId = article.id;
        builder.sourceType = "4";
        builder.action = "action_image_open";
        builder.referrer = "recommend_list";
        AnalyticsReporter.reportEvent(builder.build());
      }
    });
  }

  @Override
  protected String getTrackingType() {
    return "micro_blog_image";
  }
}
