/*
 * Binds a list item whose title and picture come from ListArticle.specialCoverageVO, with the
 * relative time and comment count taken from the article itself. refresh stores the coverage
 * object as a tag on the row and the not-interest icon. onClick reads the tag back: the icon opens
 * ReportActivity, and every other click opens SpecialTopicActivity and sends a click report. The
 * exposure and click builders fill the same coverage fields and differ only in action, "01" versus
 * "10"; both return null when the article has no coverage.
 */
package com.fentedex.news.viewholder;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.SpecialCoverageVOBean;
import com.fentedex.news.detailmore.ReportActivity;
import com.fentedex.news.specialtopic.SpecialTopicActivity;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.util2.TimeUtils2;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class SpecialCoverageHolder extends ArticleViewHolder2<ListArticle> implements View.OnClickListener {
    private ImageView notInterestView;
    private TextView titleView;
    private ImageView picView;
    private TextView publishTimeView;
    private View commentPicView;
    private TextView commentNumView;

    public SpecialCoverageHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    public final void bindPayloads(List<Object> payloads) {

    }

    @Override
    public final void initView(@NonNull View rootView) {
        titleView = (TextView) rootView.findViewById(com.facebook.R.id.title);
        picView = (ImageView) rootView.findViewById(R.id.pic);
        publishTimeView = (TextView) rootView.findViewById(R.id.publish_time);
        commentPicView = rootView.findViewById(R.id.comment_pic);
        commentNumView = (TextView) rootView.findViewById(R.id.comment_num);
        notInterestView = (ImageView) rootView.findViewById(R.id.not_interest);
        // The icon and the row share onClick, which tells them apart by view id.
        notInterestView.setOnClickListener(this);
        rootView.setOnClickListener(this);
    }

    @Override
    public final void refresh() {
        // data is dereferenced directly here, so refresh needs a non-null data.
        final ListArticle article = data;

        final SpecialCoverageVOBean specialCoverage = data.specialCoverageVO;
        // The tags hold the coverage object, which may be null. onClick reads it back and does
        // nothing when it is null.
        itemView.setTag(specialCoverage);
        notInterestView.setTag(specialCoverage);
        // The default image is set first, so an earlier thumbnail does not remain when this
        // coverage has none.
        picView.setImageResource(R.drawable.ic_default);
        if (article.isClicked) {
            titleView.setTextColor(Color.parseColor("#9ca0ab"));
        } else {
            titleView.setTextColor(Color.parseColor("#1b1e25"));
        }

        if (specialCoverage != null) {
            titleView.setText(specialCoverage.getTitle());

            // Only the first thumbnail is loaded, with ic_default passed for both drawable
            // arguments.
            if (specialCoverage.getThumbnails() != null && specialCoverage.getThumbnails().size() > 0) {
                picView.setVisibility(View.VISIBLE);
                appService.loadImage(picView.getContext(), specialCoverage.getThumbnails().get(0), picView, R.drawable.ic_default, R.drawable.ic_default);
            }
        }

        publishTimeView.setText(TimeUtils2.formatRelativeTime(article.updateTime, true, isSpecialTopicFeed()));
        commentNumView.setText(TextFormatter.formatCount(article.commentNum));
        // The same zero rule as the count text elsewhere: icon and count are hidden only when
        // commentNum is exactly 0.
        if (article.commentNum == 0) {
            commentPicView.setVisibility(View.GONE);
            commentNumView.setVisibility(View.GONE);
        } else {
            commentPicView.setVisibility(View.VISIBLE);
            commentNumView.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public final void onClick(View view) {
        final SpecialCoverageVOBean specialCoverage = (SpecialCoverageVOBean) view.getTag();
        if (specialCoverage == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.not_interest:
                // The coverage id, not the article id, is passed to ReportActivity.
                ReportActivity.start(activity, specialCoverage.getId(), 0, channelId, false);
                break;

            default:
                // The topic is opened before the click is reported.
                SpecialTopicActivity.startWithArticle(activity, specialCoverage.getId(), null, getReportSource());
                // The click report is built from the bound data, not from the tag. It can be null
                // when data has no coverage, hence the check.
                ReportEvent.ReportEventBuilder builder = createClickReport(data);
                if (builder != null) {
                    AnalyticsReporter.reportEvent(builder.build());
                }
                break;
        }
    }

    @Override
    protected final ReportEvent.ReportEventBuilder createExposureReport(ListArticle listArticle) {
        // The exposure report uses source type "8", action "01", the coverage id as itemId and the
        // coverage title in progress.
        if (listArticle.specialCoverageVO != null) {
            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
            builder.fromType = channelId;
            builder.itemId = listArticle.specialCoverageVO.getId();
            builder.progress = listArticle.specialCoverageVO.getTitle();
            builder.sourceType = "8";
            builder.action = "01";
            builder.referrer = getReportSource();
            return builder;
        }
        return null;
    }

    @Override
    protected final ReportEvent.ReportEventBuilder createClickReport(ListArticle listArticle) {
        // The same fields as the exposure report, with action "10".
        if (listArticle.specialCoverageVO != null) {
            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
            builder.fromType = channelId;
            builder.itemId = listArticle.specialCoverageVO.getId();
            builder.progress = listArticle.specialCoverageVO.getTitle();
            builder.sourceType = "8";
            builder.action = "10";
            builder.referrer = getReportSource();
            return builder;
        }
        return null;
    }
}
