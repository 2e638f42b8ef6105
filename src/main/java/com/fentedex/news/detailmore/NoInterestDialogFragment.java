/*
 * Not-interested panel offering two negative-feedback choices for one item, plus a cancel. Either
 * choice shows a toast and fills the shared report bundle with the user, device, item, channel and
 * choice. It then uploads the bundle through NewsDataService when one is available, logs
 * analytics, broadcasts ACTION_MORE_FEED_BACK locally with the item's id, type and channel, and
 * finishes the host activity. Cancel or a tap on the root only finishes.
 */
package com.fentedex.news.detailmore;

import static com.fentedex.news.detailmore.MoreDialogFragment.ACTION_MORE_FEED_BACK;
import static com.fentedex.news.detailmore.MoreDialogFragment.CHANNEL_ID;
import static com.fentedex.news.detailmore.MoreDialogFragment.CONTENT_ID;
import static com.fentedex.news.detailmore.MoreDialogFragment.CONTENT_TYPE;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fentedex.common.widget.ToastUtils;
import com.fentedex.news.App;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.base.NewsBaseFragment;
import com.fentedex.news.config.AppConfig;
import com.fentedex.news.util.InstallationId;
import com.fentedex.news.util2.ServiceLocator;
import com.netease.plugin.datacollection.service.NewsDataService;
import com.transsnet.news.more.common.R;

public class NoInterestDialogFragment extends NewsBaseFragment implements View.OnClickListener {
    public static final String TAG = NoInterestDialogFragment.class.getSimpleName();

    private String contentId;
    private int contentType;
    private String channelId;

    /**
     * Looked up when the fragment is constructed and checked for null before each upload.
     */
    private NewsDataService dataService = ServiceLocator.getService(NewsDataService.class);
    /**
     * Reused for every upload; generateReportBundle clears it first so no value from an earlier
     * action remains.
     */
    private Bundle report = new Bundle();

    public static NoInterestDialogFragment newInstance(String contentId, int contentType, String channelId) {
        Bundle args = new Bundle();
        args.putString(CONTENT_ID, contentId);
        args.putInt(CONTENT_TYPE, contentType);
        args.putString(CHANNEL_ID, channelId);
        NoInterestDialogFragment fragment = new NoInterestDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_fragment_more_no_interest, null, false);
        root.findViewById(R.id.no_interest_cancel).setOnClickListener(this);
        root.findViewById(R.id.hide_all).setOnClickListener(this);
        root.findViewById(R.id.show_less).setOnClickListener(this);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            contentId = arguments.getString(CONTENT_ID);
            contentType = arguments.getInt(CONTENT_TYPE);
            channelId = arguments.getString(CHANNEL_ID);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_interest_cancel:
                finish();
                break;
            case R.id.hide_all:
                ToastUtils.makeText(this.getContext(), getResources().getString(R.string.will_see_less_content), Toast.LENGTH_SHORT).show();
                // The hide-all choice sends hide_all_posts_from_this_author as the action
                // parameter and logs only the negative event, without the news event that the
                // show-less choice also sends.
                generateReportBundle("hide_all_posts_from_this_author");
                if (dataService != null) {
                    dataService.uploadNewsData(report);
                }
                // Type 0 logs act_negative_news; any other type, including 2, logs
                // act_negative_video.
                AnalyticsReporter.logEvent(
                        contentType == 0 ? "act_negative_news" : "act_negative_video",
                        "id",
                        "not_interested"
                );
                sendMoreBroadcast();
                finish();
                break;
            case R.id.show_less:
                ToastUtils.makeText(this.getContext(), getResources().getString(R.string.will_see_less_content), Toast.LENGTH_SHORT).show();
                generateReportBundle("show_me_less_content_like_this");
                if (dataService != null) {
                    dataService.uploadNewsData(report);
                }
                // Show-less additionally reports a button_click news event, with source type 0 for
                // type 0 and 1 otherwise.
                AnalyticsReporter.reportNewsEvent(contentId, contentType == 0 ? "0" : "1", "button_click", "show_less");
                AnalyticsReporter.logEvent(
                        contentType == 0 ? "act_negative_news" : "act_negative_video",
                        "id",
                        "not_interested"
                );
                // Any local receiver registered for ACTION_MORE_FEED_BACK gets the item's id, type
                // and channel before the activity closes.
                sendMoreBroadcast();
                finish();
                break;
        }
    }

    private void sendMoreBroadcast() {
        Intent intent = new Intent();
        intent.setAction(ACTION_MORE_FEED_BACK);
        intent.putExtra(CONTENT_ID, contentId);
        intent.putExtra(CONTENT_TYPE, contentType);
        intent.putExtra(CHANNEL_ID, channelId);
        // LocalBroadcastManager keeps the broadcast inside this process; App.instance is used as
        // the context so the send does not depend on the fragment being attached.
        LocalBroadcastManager.getInstance(App.instance).sendBroadcast(intent);
    }

    private void generateReportBundle(String action) {
        report.clear();
        // userId is added only when AccountHelper has one, so signed-out reports lack the key
        // rather than holding null.
        if (AccountHelper.getInstance().userId != null) {
            report.putString("userId", AccountHelper.getInstance().userId);
        }
        report.putString("deviceId", InstallationId.getInstance().getInstallationId(getActivity()));
        report.putString("itemId", contentId);
        report.putString("fT", channelId);
        // Same type mapping as the analytics calls: type 0 gives source type 0, and any other type
        // gives 1.
        report.putString("sourceType", contentType == 0 ? "0" : "1");
        // The action code is fixed for both choices; actionParam carries which one was picked.
        report.putString("action", "02");
        report.putString("actionParam", action);
        report.putString("version", AppConfig.getVersionName());
    }

    /**
     * Finishes the host activity unless it is detached or already finishing.
     */
    private void finish() {
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }
        getActivity().finish();
    }

}
