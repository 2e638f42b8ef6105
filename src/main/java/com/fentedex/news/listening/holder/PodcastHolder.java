/*
 * Row for one podcast episode with text fields, icons and a download button. The audio and
 * presenter fields are public and assigned from outside this class, since bind leaves them
 * untouched. Tapping the row opens the episode detail page sorted by the presenter's sort type.
 * Tapping download reports the tap, starts a login through AccountHelper, and on completion
 * DownloadLoginListener calls playAudio, which opens the episode URL in an external app.
 * formatDate is a static helper that turns a millisecond timestamp string into a localized date.
 */
package com.fentedex.news.listening.holder;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.data.AudioVO;
import com.fentedex.news.data.BaseData;
import com.fentedex.news.listening.activity.PodcastDetailActivity;
import com.fentedex.news.listening.contract.PodcastAuthorContract;
import com.transsnet.news.more.common.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class PodcastHolder extends BaseHolder implements View.OnClickListener {

    public TextView sq;
    public TextView title;
    public TextView playNum;
    public TextView duration;
    public TextView createTime;
    public TextView size;
    public AppCompatImageView listeningIcon;
    private AppCompatImageView playIcon;
    private View downloadButton;

    /**
     * onClick and playAudio do nothing while audio is null.
     */
    public AudioVO audio;
    public PodcastAuthorContract.Presenter presenter;

    public PodcastHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);

    }

    @Override
    protected final void initViews(View itemView) {
        sq = itemView.findViewById(R.id.tv_sq);
        title = itemView.findViewById(R.id.tv_title);
        playNum = itemView.findViewById(R.id.tv_play_num);
        duration = itemView.findViewById(R.id.tv_duration);
        size = itemView.findViewById(R.id.tv_size);
        listeningIcon = itemView.findViewById(R.id.iv_listening);
        playIcon = itemView.findViewById(R.id.iv_play);
        downloadButton = itemView.findViewById(R.id.btn_download);
        createTime = itemView.findViewById(R.id.tv_create_time);

        itemView.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
    }

    @Override
    public final void bind(BaseData data) {

    }

    /**
     * Parses date as milliseconds since the epoch. For Arabic, the month abbreviation is formatted
     * in the Arabic locale and substituted for the '#' in an English-locale day and year pattern.
     * Other languages get the month in their own locale followed by " dd, yyyy" in US digits. A
     * null or non-numeric string, or any other failure, gives "".
     */
    public static String formatDate(String date) {
        try {
            long time = Long.parseLong(date);
            Date date1 = new Date(time);
            String lang = CountryManager.getLanguageCode();
            if ("ar".equals(lang)) {
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("MMM", new Locale("ar"));
                // '#' is not a SimpleDateFormat pattern letter, so it is output literally and then
                // replaced by the Arabic month name.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd # ، yyyy", new Locale("en"));
                return simpleDateFormat.format(date1).replace("#", simpleDateFormat1.format(date1));
            } else {
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("MMM", new Locale(lang));
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(" dd, yyyy", Locale.US);
                return simpleDateFormat1.format(date1) + simpleDateFormat.format(date1);
            }
        } catch (Exception e) {
        }
        return "";
    }

    @Override
    public final void onClick(View v) {
        if (audio == null) return;
        // Download tap: actionParam is "login" when an account already exists and null otherwise;
        // the report is sent before login is requested.
        if (v.getId() == R.id.btn_download) {
            ReportEvent.ReportEventBuilder reportBuilder = new ReportEvent.ReportEventBuilder();
            reportBuilder.itemId = audio.id;
            reportBuilder.sourceType = "6";
            reportBuilder.action = "button_click";
            reportBuilder.referrer = "podcast_mainpage_download";
            reportBuilder.actionParam =
                    AccountHelper.getInstance().getAccount() == null ? null : "login";
            AnalyticsReporter.reportEvent(reportBuilder.build());
            // Uses the fragment's activity for the login flow, while other navigation uses the
            // stored activity.
            AccountHelper.getInstance().login(fragment.getActivity(), new DownloadLoginListener(this));
        } else {
            // presenter must be set before a row tap, because its sort type is read here.
            PodcastDetailActivity.launchSorted(activity, audio.id, presenter.getSortType());

            ReportEvent.ReportEventBuilder reportBuilder = new ReportEvent.ReportEventBuilder();
            reportBuilder.itemId = audio.id;
            reportBuilder.sourceType = "6";
            reportBuilder.action = "10";
            reportBuilder.referrer = "podcast_mainpage";
            AnalyticsReporter.reportEvent(reportBuilder.build());
        }
    }

    /**
     * Called after login; does nothing without an account, an audio item, or a non-empty URL.
     */
    final void playAudio(Account account) {
        if (account == null || audio == null) return;
        try {
            String url = audio.audioUrl;
            if (!TextUtils.isEmpty(url)) {
                // Every ".opus" occurrence in the URL becomes ".mp3"; a URL without it is used as
                // is.
                url = url.replace(".opus", ".mp3");
                // hand the mp3 link to an external viewer
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The intent is given the "text/html" type, so the resolved app is chosen by that
                // type rather than an audio type.
                intent.setDataAndType(Uri.parse(url), "text/html");
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            // If no app can handle the intent, startActivity throws ActivityNotFoundException,
            // which is caught here so the tap does nothing.
            e.printStackTrace();
        }
    }

}
