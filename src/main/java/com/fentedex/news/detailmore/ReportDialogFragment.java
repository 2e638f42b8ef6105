package com.fentedex.news.detailmore;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fentedex.common.widget.ToastUtils;
import com.fentedex.news.App;
import com.fentedex.news.adapter.ReportDialog2;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.base.NewsBaseFragment;
import com.transsnet.news.more.common.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportDialogFragment extends NewsBaseFragment implements View.OnClickListener {
    public static final String TAG = ReportDialog2.class.getSimpleName();

    public static final String TARGET_EMAIL_ADDRESS = "copyright@news.example";

    private String contentId;

    private int contentType;

    private String channelId;

    public static ReportDialogFragment newInstance(String contentId, int contentType, String channelId) {
        ReportDialogFragment reportDialogFragment = new ReportDialogFragment();
        Bundle bundle =new Bundle();
        bundle.putString("contentId",contentId);
        bundle.putInt("contentType",contentType);
        bundle.putString("channelId",channelId);
        reportDialogFragment.setArguments(bundle);

        return reportDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // channelId is read back here so broadcasts and the "other" page receive it.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.contentId = bundle.getString("contentId");
            this.contentType = bundle.getInt("contentType");
            this.channelId = bundle.getString("channelId");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_report, null, false);

        view.findViewById(R.id.obsolete).setOnClickListener(this);
        view.findViewById(R.id.sexual).setOnClickListener(this);
        view.findViewById(R.id.violent).setOnClickListener(this);
        view.findViewById(R.id.fake).setOnClickListener(this);
        view.findViewById(R.id.ad).setOnClickListener(this);
        view.findViewById(R.id.bait).setOnClickListener(this);
        view.findViewById(R.id.media).setOnClickListener(this);
        View v = view.findViewById(R.id.copyright_issues);
        v.setVisibility(this.contentType == 0 ? View.VISIBLE : View.GONE);
        v.setOnClickListener(this);
        view.findViewById(R.id.other).setOnClickListener(this);
        view.findViewById(R.id.report_cancel).setOnClickListener(this);
        // A tap on the root view outside the rows finishes the host activity, the same as cancel.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {
        // content stays null for an id that matches no case; org.json's put then removes
        // contentText from the report rather than storing null.
        String content = null;
        switch (v.getId()) {
            case R.id.obsolete:
                content = getResources().getString(R.string.obsolete_content);
                break;
            case R.id.sexual:
                content = getResources().getString(R.string.sexual_content);
                break;
            case R.id.violent:
                content = getResources().getString(R.string.violent_content);
                break;
            case R.id.fake:
                content = getResources().getString(R.string.fake_news);
                break;
            case R.id.ad:
                content = getResources().getString(R.string.ad_or_spam);
                break;
            case R.id.bait:
                content = getResources().getString(R.string.clickbait);
                break;
            case R.id.media:
                content = getResources().getString(R.string.media_wont_load);
                break;
            case R.id.copyright_issues:
                copyrightIssuesClick();
                content =  getResources().getString(R.string.copyright_issues) + "articleId: " + contentId;
                break;
            case R.id.other:
                // Other only opens the follow-up page and is excluded by the guard below, so no
                // report is sent and the activity is not finished.
                otherClick();
                break;
            case R.id.report_cancel:
                finish();
                return;
            default:
                break;
        }
        if (v.getId() != R.id.other) {
            // The broadcast goes out before the network request, carrying the three ids for
            // receivers in this process.
            sendMoreBroadcast();

            JSONObject jsonObject = new JSONObject();
            // A JSONException only prints a stack trace; the request still goes out with whatever
            // fields were set before it.
            try {
                jsonObject.put("contentId", contentId);
                jsonObject.put("contentType", contentType);
                jsonObject.put("contentText", content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The event name follows contentType: 0 logs act_negative_news, any other value logs
            // act_negative_video.
            AnalyticsReporter.logEvent(contentType == 0 ? "act_negative_news"
                                                  : "act_negative_video", "id", "report");

            ReportApiClient.getInstance().reportOther(jsonObject.toString(), new ReportApiClient.OtherReportCallback() {
            });

            if (getActivity() != null && v.getId() != R.id.copyright_issues) {
                ToastUtils.makeText(getActivity(), getActivity().getString(R.string.thanks_report_check_it), Toast.LENGTH_SHORT).show();
            }

            finish();
        }
    }

    /**
     * Builds a mailto SENDTO intent with a subject and body from resources and routes it through a
     * chooser so the user picks the mail app.
     */
    private void copyrightIssuesClick() {
        Uri uri = Uri.parse("mailto:" + TARGET_EMAIL_ADDRESS);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.report_copyright_issues));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.copyright_issues_email_content));

        startActivity(Intent.createChooser(intent, getString(R.string.copyright_issues_select_email_app)));
    }

    private void otherClick() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Replaces whatever fills the activity's content root with the other-reason page, passing
        // the same three ids; adding to the back stack lets back return to this list.
        transaction.replace(android.R.id.content, OtherDialogFragment.newInstance(contentId,contentType,channelId));
        transaction.addToBackStack(null);
        // commitAllowingStateLoss lets the swap go through even after state has been saved, at the
        // price of it not being kept in that saved state.
        transaction.commitAllowingStateLoss();
    }

    private void sendMoreBroadcast() {
        Intent intent = new Intent();
        intent.setAction("action_more_feed_back");
        intent.putExtra("contentId", contentId);
        intent.putExtra("contentType",contentType);
        intent.putExtra("channelId",channelId);
        // LocalBroadcastManager delivers only to receivers registered with it in this process; the
        // application context is used rather than the fragment's.
        LocalBroadcastManager.getInstance(App.instance).sendBroadcast(intent);
    }

    private void finish() {
        // Finishes the host only if it is still attached and not already finishing, so repeated
        // taps do not finish it twice.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }
}
