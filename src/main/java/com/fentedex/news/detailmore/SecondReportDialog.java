/*
 * Bottom-sheet list of report reasons opened from ReportDialog for one item. Tapping a reason
 * uploads a report bundle through NewsDataService, shows a thank-you toast, notifies the shared
 * ReportListener and dismisses. Other opens a nested OtherReportInputDialog, whose input callback
 * does the upload and notification instead, and cancel just dismisses.
 */
package com.fentedex.news.detailmore;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fentedex.common.widget.ToastUtils;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.util.InstallationId;
import com.fentedex.news.util2.ServiceLocator;
import com.netease.plugin.datacollection.service.NewsDataService;
import com.transsnet.news.more.common.R;

public class SecondReportDialog extends BaseBottomDialogFragment implements View.OnClickListener {

    private ReportListener reportListener;

    private String contentId;

    private String followId;
    private int contentType;

    private String channelId;

    /**
     * Looked up at construction; every upload below is guarded by a null check on it.
     */
    private NewsDataService dataService = ServiceLocator.getService(NewsDataService.class);


    /**
     * The literal keys written here, including Follow_id, must match the ones onCreate reads; a
     * missing argument bundle leaves the ids null and contentType 0.
     */
    public static SecondReportDialog newInstance(String followid, String contentId, int contentType,String channelId) {
        SecondReportDialog fragment = new SecondReportDialog();
        Bundle args = new Bundle();
        args.putString("contentId", contentId);
        args.putString("Follow_id",followid);
        args.putInt("contentType", contentType);
        args.putString("channelId",channelId);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // channelId is read back here and sent as "fT" in the upload.
        if (bundle != null) {
            this.contentId = bundle.getString("contentId");
            this.followId = bundle.getString("Follow_id");
            this.contentType = bundle.getInt("contentType");
            this.channelId = bundle.getString("channelId");
        }
    }

    @Nullable
    @Override
    public View onCreateView( @NonNull LayoutInflater inflater,  @Nullable ViewGroup container,  @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_common_report, null,false);

        view.findViewById(R.id.obsolete).setOnClickListener(this);
        view.findViewById(R.id.sexual).setOnClickListener(this);
        view.findViewById(R.id.violent).setOnClickListener(this);
        view.findViewById(R.id.fake).setOnClickListener(this);
        view.findViewById(R.id.ad).setOnClickListener(this);
        view.findViewById(R.id.bait).setOnClickListener(this);
        view.findViewById(R.id.media).setOnClickListener(this);
        view.findViewById(R.id.other).setOnClickListener(this);
        view.findViewById(R.id.report_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Cancel returns before any upload, other opens the input dialog and is excluded from the
        // block below, and every other id, including an unmatched one, reaches that block.
        switch (v.getId()) {
            case R.id.obsolete:
                getResources().getString(R.string.obsolete_content);
                break;
            case R.id.sexual:
                getResources().getString(R.string.sexual_content);
                break;
            case R.id.violent:
                getResources().getString(R.string.violent_content);
                break;
            case R.id.fake:
                getResources().getString(R.string.fake_news);
                break;
            case R.id.ad:
                getResources().getString(R.string.ad_or_spam);
                break;
            case R.id.bait:
                getResources().getString(R.string.clickbait);
                break;
            case R.id.media:
                getResources().getString(R.string.media_wont_load);
                break;
            case R.id.other:
                otherClick();
                break;
            case R.id.report_cancel:
                dismiss();
                return;
            default:
                break;
        }
        if (v.getId() != R.id.other) {
            // Without a data service the upload is skipped, but the toast, listener call and
            // dismiss still happen.
            if(dataService != null){
                dataService.uploadNewsData(generateReportBundle("show_me_less_content_like_this"));
            }
            if(getActivity() != null){
                ToastUtils.makeText(getActivity(),getActivity().getString(R.string.thanks_report_check_it),Toast.LENGTH_SHORT).show();
            }
            // The listener is optional here; without one the dialog just dismisses.
            if (reportListener != null)
                reportListener.onReport();
            dismiss();
        }
    }

    /**
     * userId is added only for a logged-in user; device id, channel as fT and follow id as
     * actionParam are always put, null or not.
     */
    private Bundle generateReportBundle(String eventName) {
        Bundle bundle = new Bundle();
        if (AccountHelper.getInstance().userId != null) {
            bundle.putString("userId", AccountHelper.getInstance().userId);
        }
        bundle.putString("deviceId", InstallationId.getInstance().getInstallationId(getActivity()));
        bundle.putString("fT", channelId);
        bundle.putString("sourceType", "2");
        bundle.putString("action", "02");
        bundle.putString("actionParam", followId);
        return bundle;
    }

    private void otherClick() {
        OtherReportInputDialog dialog = OtherReportInputDialog.newInstance();
        dialog.setReportListener(reportListener);
        // The upload happens for any input, but the listener and thank-you toast follow only
        // non-empty text; e.g. an empty string uploads and then dismisses silently.
        dialog.setInputListener(new OtherReportInputDialog.InputListener() {
            @Override
            public void onInput(String content) {
                if (dataService != null) {
                    dataService.uploadNewsData(generateReportBundle("show_me_less_content_like_this"));
                }
                if(!TextUtils.isEmpty(content)){
                    // Unlike onClick, this call has no null check, so setReportListener must have
                    // supplied a listener before non-empty input arrives.
                    reportListener.onReport();
                    ToastUtils.makeText(getActivity(),getString(R.string.thank_you_for_reporting),Toast.LENGTH_SHORT).show();
                }
                dismiss();
            }
        });
        // Shown through the child fragment manager, so its lifecycle is tied to this dialog.
        dialog.show(getChildFragmentManager(), "other");
    }

    /**
     * ReportDialog passes its own listener here before showing this dialog.
     */
    public void setReportListener(ReportListener reportListener) {
        this.reportListener = reportListener;
    }
}
