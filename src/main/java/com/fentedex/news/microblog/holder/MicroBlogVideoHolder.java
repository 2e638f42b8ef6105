/*
 * Extends the microblog row with a video preview: after the base binding it loads the first media
 * item's thumbnail and shows its duration as formatted by MicroBlogUtils.
 */
package com.fentedex.news.microblog.holder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import com.fentedex.news.data.ListArticle;
import com.fentedex.news.microblog.download.MicroBlogUtils;
import com.fentedex.news.util2.ImageLoadUtils;
import com.transsnet.news.more.common.R;

public final class MicroBlogVideoHolder extends BaseMicroBlogHolder {
  private AppCompatImageView previewImage;
  private TextView durationText;

  public MicroBlogVideoHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
    super(activity, fragment, itemView);
  }

  @Override
  protected void initViews(@NonNull View itemView) {
    super.initViews(itemView);
    previewImage = itemView.findViewById(R.id.iv_preview);
    durationText = itemView.findViewById(R.id.tv_duration);
  }

  @Override
  public void bindArticle(ListArticle article, boolean selectionMode, boolean selected) {
    super.bindArticle(article, selectionMode, selected);
    // Only the first media item is used. With an empty or null list, nothing here is updated. This
    // override needs a non-null article.
    if (article.microblogVOS != null && article.microblogVOS.size() > 0) {
      ImageLoadUtils.loadImage(previewImage.getContext(), article.microblogVOS.get(0).thumbnail, previewImage,
              R.drawable.ic_default, R.drawable.ic_default);
      durationText.setText(MicroBlogUtils.formatDuration(article.microblogVOS.get(0).videoTime));
    }
  }

  /**
   * Sent as actionParam in this row's exposure and click reports.
   */
  @Override
  protected String getTrackingType() {
    return "micro_blog_video";
  }
}
