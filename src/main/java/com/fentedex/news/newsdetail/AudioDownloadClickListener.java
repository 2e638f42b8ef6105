/*
 * On click, opens an article's audio in an external app and then reports a download button click;
 * an .opus link is rewritten to .mp3 first.
 */
package com.fentedex.news.newsdetail;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.ListArticle;

final class AudioDownloadClickListener
    implements android.view.View.OnClickListener
{

    private final NewsDetailActivity activity;
    private final ListArticle article;

    public final void onClick(View view)
    {
        NewsDetailActivity detailActivity = activity;
        ListArticle listArticle = article;
        // Any failure here, such as a null audioVO or no activity able to take the intent, is
        // printed and swallowed, so the analytics event below is still sent.
        try
        {
            String s = listArticle.audioVO.audioUrl;
            // A null or empty audio URL skips the intent but still reaches the report.
            if (!TextUtils.isEmpty(s))
            {
                // replace() changes every occurrence, so ".opus" anywhere in the URL is rewritten,
                // not only at the end.
                s = s.replace(".opus", ".mp3");
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(s), "text/html");
                detailActivity.startActivity(intent);
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        ReportEvent.ReportEventBuilder eventBuilder = new ReportEvent.ReportEventBuilder();
        eventBuilder.action = "button_click";
        eventBuilder.referrer = "listen_detail_download";
        AnalyticsReporter.reportEvent(eventBuilder.build());
    }

    AudioDownloadClickListener(NewsDetailActivity newsdetailactivity, ListArticle listarticle)
    {
        activity = newsdetailactivity;
        article = listarticle;
    }
}
