/*
 * Adds a photo strip to a micro blog card, building on the parent holder's views and data. refresh
 * shows up to three photos when the inherited enabled flag is false and the item has entries. A
 * single photo sets the card ratio from its own width and height. A tap opens the photo viewer at
 * the tapped position and reports an image-open event.
 */
package com.fentedex.news.viewholder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.microblog.download.MicroBlogUtils;
import com.fentedex.news.microblog.ui.MicroBlogPhotoActivity;
import com.fentedex.news.microblog.ui.view.PhotoGroupView;
import com.transsnet.news.more.common.R;

public final class MicroBlogImageHolder extends MicroBlogHolder implements PhotoGroupView.OnPhotoClickListener {

    private PhotoGroupView photoGroupView;

    public MicroBlogImageHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    public void initView(@NonNull View itemView) {
        super.initView(itemView);

        photoGroupView = itemView.findViewById(R.id.photo_group);
        // At most three photos are laid out, however many URLs are passed in.
        photoGroupView.setMaxPhotoNum(3);
        photoGroupView.setPhotoClickListener(this);
    }

    @Override
    public void refresh() {
        super.refresh();

        ListArticle item = data;
        if (item == null) {
            return;
        }
        // The strip is hidden when enabled is true, when the list is null and when it is empty, so
        // a recycled view never shows stale photos.
        if (!enabled && item.microblogVOS != null && item.microblogVOS.size() > 0) {
            photoGroupView.setVisibility(View.VISIBLE);
            // Only a single photo sets the card ratio from its width and height; two or more use
            // the group's own layout.
            if (item.microblogVOS.size() == 1) {
                photoGroupView.updateCardRatio(item.microblogVOS.get(0).width, item.microblogVOS.get(0).height, false);
            }
            photoGroupView.setUrlList(MicroBlogUtils.extractImageUrls(item.microblogVOS));
        } else {
            photoGroupView.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getCardType() {
        return "micro_blog_image";
    }


    @Override
    public void onPhotoClick(int position) {
        ListArticle item = data;
        if (item == null) {
            return;
        }
        // The viewer opens before the event is reported; both use the same item and the tapped
        // position.
        MicroBlogPhotoActivity.start2(activity, item, position);

        ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
        builder.itemId = item.id;
        builder.fromType = channelId;
        // Source type "4" is used here, while the match holders report "3".
        builder.sourceType = "4";
        builder.action = "action_image_open";
        builder.referrer = getReportSource();
        AnalyticsReporter.reportEvent(builder.build());
    }
}
