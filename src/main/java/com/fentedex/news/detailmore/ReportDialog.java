/*
 * Bottom-sheet menu of actions on one news or video item: save for later, copy link, not
 * interested, report and cancel. onCreate reads the item ids from the arguments, and onViewCreated
 * wires every row to onClick, showing save and copy only in news-detail mode. Saving first goes
 * through AccountHelper login, whose result returns to onLoginResult; that toggles the favorite
 * through SavedManager, mirrors it locally, updates the row and dismisses after a delay. Not
 * interested and report both feed the same ReportListener, the latter through a nested
 * SecondReportDialog.
 */
package com.fentedex.news.detailmore;

import android.accounts.Account;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.common.widget.ToastUtils;
import com.fentedex.news.App;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.channel.SavedManager;
import com.fentedex.news.config.AppConfig;
import com.fentedex.news.saved.ResultCallback;
import com.fentedex.news.service.LoginResultListener;
import com.fentedex.news.util.InstallationId;
import com.fentedex.news.util2.ServiceLocator;
import com.fentedex.news.util2.ShareUtils;
import com.fentedex.common.widget.ToastUtils;
import com.netease.plugin.datacollection.service.NewsDataService;
import com.transsnet.news.more.common.R;

public class ReportDialog extends BaseBottomDialogFragment implements View.OnClickListener, LoginResultListener {
    public static final String CONTENT_ID = "contentId";
    public static final String CONTENT_TYPE = "contentType";
    public static final String CHANNEL_ID = "channelId";
    private static final String IS_NEWS_DETAIL = "isNewsDetail";

    private static final String FOLLOW_ID = "followId";

    /**
     * Set only from the arguments; when true the save and copy rows are shown and the saved state
     * is loaded.
     */
    private boolean isNewsDetail = false;

    public static final String FIRST_SAVED = "firstSaved";

    private LinearLayout mSaveLater;

    private LinearLayout mCopyLink;

    private LinearLayout mNotInterest;

    private LinearLayout mReport;

    private TextView mMoreCancel;
    private boolean isSaved;
    private AppCompatCheckBox saveCheckBox;
    private TextView saveHintView;
    private String savedToastHint;
    private String contentId;
    private String followid;
    private int contentType;
    private String channelId;
    /**
     * Looked up once when the dialog is constructed; its one use in onClick is guarded by a null
     * check.
     */
    private NewsDataService dataService = ServiceLocator.getService(NewsDataService.class);
    private ReportListener reportListener;


    /**
     * Neither factory puts anything but FOLLOW_ID, so contentId, contentType, channelId and the
     * news-detail flag stay unset unless the caller adds them to the arguments; onCreate then
     * leaves null, 0 and false.
     */
    public static ReportDialog newInstance() {
        Bundle args = new Bundle();
        ReportDialog fragment = new ReportDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public static ReportDialog newInstance(String followId) {
        Bundle args = new Bundle();

        ReportDialog fragment = new ReportDialog();
        args.putString(FOLLOW_ID, followId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.contentId = bundle.getString(CONTENT_ID);
            followid = bundle.getString(FOLLOW_ID);
            this.contentType = bundle.getInt(CONTENT_TYPE);
            this.channelId = bundle.getString(CHANNEL_ID);
            isNewsDetail = bundle.getBoolean(IS_NEWS_DETAIL,false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_dialog, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSaveLater = (LinearLayout) view.findViewById(R.id.save_later);
        saveCheckBox = (AppCompatCheckBox) view.findViewById(R.id.saved_check);
        saveHintView = (TextView) view.findViewById(R.id.saved_hint);

        mCopyLink = (LinearLayout) view.findViewById(R.id.copy_link);

        mNotInterest = (LinearLayout) view.findViewById(R.id.not_interest);

        mReport = (LinearLayout) view.findViewById(R.id.report);

        mMoreCancel = (TextView) view.findViewById(R.id.more_cancel);

        mSaveLater.setOnClickListener(this);
        mCopyLink.setOnClickListener(this);
        mNotInterest.setOnClickListener(this);
        mReport.setOnClickListener(this);
        mMoreCancel.setOnClickListener(this);

        // The saved state is read only when the save row is shown; otherwise isSaved keeps its
        // default false.
        if(isNewsDetail){
            mCopyLink.setVisibility(View.VISIBLE);
            mSaveLater.setVisibility(View.VISIBLE);
            refreshSaved();
        }else{
            mCopyLink.setVisibility(View.GONE);
            mSaveLater.setVisibility(View.GONE);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_later:
                // Saving requires an account: the toggle happens only when login reports back to
                // onLoginResult with a non-null account.
                AccountHelper.getInstance().login(getActivity(), this);
                break;
            case R.id.copy_link:
                copyClick();
                break;
            case R.id.not_interest:
                // Not interested shows the hint, uploads the report bundle, tells the listener and
                // dismisses, all in one tap with no second screen.
                ToastUtils.makeHintText(getContext(), getResources().getString(R.string.will_see_less_content), Toast.LENGTH_SHORT).show();
                if (dataService != null) {
                    dataService.uploadNewsData(generateReportBundle());
                }
                if (reportListener != null) {
                    reportListener.onReport();
                }
                dismiss();
                break;
            case R.id.report:
                reportClick();
                break;
            case R.id.more_cancel:
                dismiss();
                break;
            default:
                break;

        }
    }

    private Bundle generateReportBundle() {
        Bundle bundle = new Bundle();

        // userId is added only for a logged-in user; device id, item, channel, follow id and app
        // version are always put, even when some of them are null.
        if (AccountHelper.getInstance().userId != null) {
            bundle.putString("userId", AccountHelper.getInstance().userId);
        }

        bundle.putString("deviceId", InstallationId.getInstance().getInstallationId(getActivity()));
        bundle.putString("itemId", contentId);
        bundle.putString("fT", channelId);
        bundle.putString("sourceType", "2");
        bundle.putString("action", "02");
        bundle.putString("actionParam", followid);
        bundle.putString("version", AppConfig.getVersionName());
        return bundle;
    }

    /**
     * Asks for the opposite of the current state, so isSaved false requests a save; isSaved
     * changes only in onSuccess, so a failed call leaves it as it was.
     */
    private void updateFavorite() {
        SavedManager.getInstance().setFavorite(!isSaved, contentId, String.valueOf(contentType), new ResultCallback() {
            @Override
            public void onSuccess() {
                isSaved = !isSaved;
                if (isSaved) {
                    // Keeps the local favorite list in step with the new state, keyed by
                    // contentType as a string and the content id.
                    SavedManager.getInstance().addFavoriteLocal(String.valueOf(contentType), contentId);
                } else {
                    SavedManager.getInstance().removeFavoriteLocal(String.valueOf(contentType), contentId);
                }
                updateSavedView();

                // Dismissal is delayed by 600 ms through the save row's message queue, leaving the
                // updated checkbox visible until then.
                mSaveLater.postDelayed(new DismissRunnable(ReportDialog.this), 600);
            }

            @Override
            public void onError() {
                // On failure the toast appears only while attached, but the dialog is dismissed
                // either way and isSaved is unchanged.
                if (getActivity() != null) {
                    ToastUtils.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();

                }
                ReportDialog.this.dismiss();
            }

            @Override
            public void onData(Object result) {

            }
        });
    }

    /**
     * The hint always names the next action, so a saved item reads remove from saved, while the
     * toast text names what just happened.
     */
    private void updateSavedView() {
        saveCheckBox.setChecked(isSaved);
        if (isSaved) {
            saveHintView.setText(mSaveLater.getResources().getString(R.string.remove_from_saved));
            savedToastHint = mSaveLater.getResources().getString(R.string.saved);
        } else {
            saveHintView.setText(mSaveLater.getResources().getString(R.string.save_for_later));
            savedToastHint = mSaveLater.getResources().getString(R.string.removed);
        }

        // The first save opens FirstSaveActivity instead of a toast, then clears the flag even if
        // no activity was attached; removals never count. E.g. first save shows the activity, the
        // next save toasts saved, an unsave toasts removed.
        if (isFirstSave() && isSaved) {
            if (getActivity() != null) {
                startActivity(new Intent(getActivity(), FirstSaveActivity.class));
                getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
            }
            App.preferenceStore.setBoolean(FIRST_SAVED, false);
        } else {
            if (getActivity() != null) {
                ToastUtils.makeHintText(getActivity(), savedToastHint, Toast.LENGTH_SHORT).show();
            }
        }


    }

    private void refreshSaved() {
        // contentType 0 checks news favorites; any other value checks video favorites.
        if (contentType == 0) {
            isSaved = SavedManager.getInstance().isNewsFavorite(contentId);
        } else {
            isSaved = SavedManager.getInstance().isVideoFavorite(contentId);
        }


        // Updates only the checkbox and hint, with no toast, unlike updateSavedView.
        saveCheckBox.setChecked(isSaved);
        if (isSaved) {
            saveHintView.setText(saveHintView.getResources().getString(R.string.remove_from_saved));
        } else {
            saveHintView.setText(saveHintView.getResources().getString(R.string.save_for_later));

        }

    }

    private boolean isFirstSave() {
        // The preference defaults to true, so until a save clears it the next save is treated as
        // the first.
        return App.preferenceStore.getBoolean(FIRST_SAVED, true);
    }

    private void copyClick() {
        ClipboardManager cmb = (ClipboardManager) getContext().
                getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip holds, as plain text labelled url, the URL built from the content type and id.
        cmb.setPrimaryClip(ClipData.newPlainText("url",
                ShareUtils.buildContentUrl(contentType, contentId)));
        ToastUtils.showToast(mCopyLink.getResources().getString(R.string.copied));
        dismiss();
    }

    /**
     * Opens a NotInterestDialog as a child of this dialog, passing on the same report listener.
     */
    private void noInterestClick() {
        NotInterestDialog dialog = NotInterestDialog.newInstance();
        dialog.setReportListener(reportListener);
        dialog.show(getChildFragmentManager(), "");
    }

    private void reportClick() {
        // The nested dialog gets all four ids and the same listener, so a report filed there
        // reaches this dialog's caller; the child fragment manager ties it to this dialog's
        // lifecycle.
        SecondReportDialog dialog = SecondReportDialog.newInstance(followid, contentId, contentType, channelId);
        dialog.setReportListener(reportListener);
        dialog.show(getChildFragmentManager(), "dialog");
    }

    @Override
    public void onLoginResult(Account account, boolean loaded) {
        // Only a non-null account triggers the favorite toggle; a null account leaves everything
        // unchanged.
        if (account != null) {
            updateFavorite();
        }
    }

    public void setReportListener(ReportListener reportListener) {
        this.reportListener = reportListener;
    }
}
