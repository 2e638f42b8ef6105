/*
 * Panel of actions for one piece of content: save or unsave, copy its link, mark it not
 * interesting, or report it, closing by finishing the host activity. Arguments from newInstance
 * supply the content id, type and channel, and whether this is a detail page, which alone shows
 * the copy and save rows. Saving first goes through AccountHelper login with this fragment as the
 * callback. onLoginResult then toggles the favorite remotely, mirrors it in the local SavedManager
 * cache and refreshes the row. The not-interested and report rows swap this fragment out for a
 * follow-up fragment in the same container.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.news.App;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.channel.SavedManager;
import com.fentedex.news.saved.ResultCallback;
import com.fentedex.news.service.LoginResultListener;
import com.fentedex.news.util2.ShareUtils;
import com.fentedex.common.widget.ToastUtils;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.transsnet.news.more.common.R;

@Instrumented
public class MoreDialogFragment extends Fragment implements View.OnClickListener, LoginResultListener {
    public static final String TAG = "MoreDialogFragment";
    public static final String ACTION_MORE_FEED_BACK = "action_more_feed_back";
    public static final String CONTENT_TYPE = "contentType";
    public static final String CONTENT_ID = "contentId";
    public static final String CHANNEL_ID = "channelId";
    public static final String FOLLOW_ID = "Follow_id";
    /**
     * Defaults to true here and in onCreate, so a missing argument still shows the copy and save
     * rows.
     */
    private static final String IS_NEWS_DETAIL = "isNewsDetail";
    private String contentId;

    private int contentType;
    private String channelId;
    private boolean isNewsDetail = true;
    /**
     * Current saved state of the content, read from SavedManager on every resume and flipped only
     * after a successful remote update.
     */
    private boolean isSaved;
    public static final String FIRST_SAVED = "firstSaved";

    private View root;
    private LinearLayout saveItem;
    private AppCompatCheckBox saveCheckBox;
    private TextView saveHintView;
    private LinearLayout copyView;
    private LinearLayout notInterestView;
    private LinearLayout reportView;
    private TextView cancelView;
    /**
     * Toast text chosen by updateSavedView to match the new state.
     */
    private String savedToastHint;

    public static MoreDialogFragment newInstance(String contentId, int contentType, String channelId, boolean isNewsDetail) {
        Bundle args = new Bundle();
        args.putString(CONTENT_ID, contentId);
        args.putInt(CONTENT_TYPE, contentType);
        args.putString(CHANNEL_ID, channelId);
        args.putBoolean(IS_NEWS_DETAIL, isNewsDetail);
        MoreDialogFragment fragment = new MoreDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The TraceMachine enterMethod and exitMethod calls bracket the body for method tracing,
        // each enter paired with an exit before returning.
        TraceMachine.enterMethod(getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            contentId = arguments.getString(CONTENT_ID);
            contentType = arguments.getInt(CONTENT_TYPE);
            channelId = arguments.getString(CHANNEL_ID);
            isNewsDetail = arguments.getBoolean(IS_NEWS_DETAIL, true);
        }
        TraceMachine.exitMethod();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TraceMachine.enterMethod(getClass().getName(),
                "onCreateView#(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;",
                null);
        root = inflater.inflate(R.layout.dialog_fragment_more, container, false);
        saveItem = (LinearLayout) root.findViewById(R.id.save_later);
        saveCheckBox = (AppCompatCheckBox) root.findViewById(R.id.saved_check);
        saveHintView = (TextView) root.findViewById(R.id.saved_hint);
        copyView = (LinearLayout) root.findViewById(R.id.copy_link);

        // Only detail pages offer copying and saving; elsewhere both rows are removed from the
        // layout.
        if (isNewsDetail) {
            copyView.setVisibility(View.VISIBLE);
            saveItem.setVisibility(View.VISIBLE);
        } else {
            copyView.setVisibility(View.GONE);
            saveItem.setVisibility(View.GONE);
        }

        notInterestView = (LinearLayout) root.findViewById(R.id.not_interest);
        reportView = (LinearLayout) root.findViewById(R.id.report);
        cancelView = (TextView) root.findViewById(R.id.more_cancel);

        saveItem.setOnClickListener(this);
        copyView.setOnClickListener(this);
        notInterestView.setOnClickListener(this);
        reportView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        // A tap on the root, outside the row views that handle their own clicks, closes the panel
        // by finishing the activity.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TraceMachine.exitMethod();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading on resume picks up saved-state changes made while the fragment was not in
        // front.
        refreshSaved();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_later:
                // Saving waits for onLoginResult; the toggle happens there, not here.
                AccountHelper.getInstance().login(getActivity(), this);
                // Type 2 also sends a save analytics event tagged with source type 4 and the
                // microblog detail referrer; other types send none here.
                if (contentType == 2) {
                    ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                    builder.itemId = contentId;
                    builder.sourceType = "4";
                    builder.action = "action_save";
                    builder.referrer = "microblog_detail";
                    AnalyticsReporter.reportEvent(builder.build());
                }
                break;
            case R.id.copy_link:
                copyClick();
                break;
            case R.id.not_interest:
                noInterestClick();
                break;
            case R.id.report:
                reportClick();
                break;
            case R.id.more_cancel:
                finish();
                break;
        }
    }

    private void updateFavorite() {
        // Requests the opposite of the current state; for example, isSaved false asks to save.
        // Nothing changes locally until the callback reports success.
        SavedManager.getInstance().setFavorite(!isSaved, contentId, String.valueOf(contentType), new ResultCallback() {
            @Override
            public void onData(Object object) {
            }

            @Override
            public void onSuccess() {
                // Flipped first so the local cache update and the view below use the new state.
                isSaved = !isSaved;
                if (!isSaved) {
                    SavedManager.getInstance().removeFavoriteLocal(String.valueOf(contentType), contentId);
                } else {
                    SavedManager.getInstance().addFavoriteLocal(String.valueOf(contentType), contentId);
                }
                updateSavedView();
                // The 600 ms delay leaves the updated row and toast on screen before the activity
                // finishes.
                saveItem.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 600);
            }

            @Override
            public void onError() {
                if (getActivity() != null) {
                    com.fentedex.common.widget.ToastUtils.makeToast(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        });
    }

    private void updateSavedView() {
        saveCheckBox.setChecked(isSaved);
        if (isSaved) {
            saveHintView.setText(saveItem.getResources().getString(R.string.remove_from_saved));
            savedToastHint = saveItem.getResources().getString(R.string.saved);
        } else {
            saveHintView.setText(saveItem.getResources().getString(R.string.save_for_later));
            savedToastHint = saveItem.getResources().getString(R.string.removed);
        }

        // Only a save, never a removal, can trigger the one-time FirstSaveActivity; the
        // FIRST_SAVED flag is then cleared, so every later save shows the toast instead.
        if (isFirstSave() && isSaved) {
            if (getActivity() != null) {
                startActivity(new Intent(getActivity(), FirstSaveActivity.class));
                getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
            }
            App.preferenceStore.setBoolean(FIRST_SAVED, false);
        } else {
            if (getActivity() != null) {
                com.fentedex.common.widget.ToastUtils.makeText(getActivity(), savedToastHint, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void refreshSaved() {
        // Types 0 and 2 are checked against news favorites, and every other type against video
        // favorites.
        if (contentType == 0 || contentType == 2) {
            isSaved = SavedManager.getInstance().isNewsFavorite(contentId);
        } else {
            isSaved = SavedManager.getInstance().isVideoFavorite(contentId);
        }
        saveCheckBox.setChecked(isSaved);
        if (isSaved) {
            saveHintView.setText(saveHintView.getResources().getString(R.string.remove_from_saved));
        } else {
            saveHintView.setText(saveHintView.getResources().getString(R.string.save_for_later));
        }
    }

    private boolean isFirstSave() {
        return App.preferenceStore.getBoolean(FIRST_SAVED, true);
    }

    private void copyClick() {
        // The link from ShareUtils goes to the clipboard as plain text labelled url; then a toast
        // confirms it and the activity finishes.
        String articleUrl = ShareUtils.buildContentUrl(contentType, contentId).toString();
        ClipboardManager clipboard = (ClipboardManager)  getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("url", articleUrl);
        clipboard.setPrimaryClip(clip);
        ToastUtils.showToast(copyView.getResources().getString(R.string.copied));
        finish();
    }

    private void noInterestClick() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Replacing the activity content and adding to the back stack lets the back key return to
        // this panel; commitAllowingStateLoss avoids the exception a normal commit throws after
        // state is saved, at the cost of losing this transaction on restore.
        ft.replace(android.R.id.content, NoInterestDialogFragment.newInstance(contentId, contentType, channelId));
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    private void reportClick() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Same replace-and-back-stack pattern as noInterestClick, with the report fragment.
        ft.replace(android.R.id.content, ReportDialogFragment.newInstance(contentId, contentType, channelId));
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onLoginResult(Account account, boolean success) {
        if (account!= null) {
            updateFavorite();
        }
    }

    /**
     * Finishes the host activity, skipping it when detached or already finishing so the delayed
     * and direct calls don't finish it twice.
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
    @Override
    public void onStart() {
        super.onStart();
        // Start and stop are reported to ApplicationStateMonitor under this class name, paired
        // across onStart and onStop.
        ApplicationStateMonitor.getInstance().activityStarted(getClass().getName(), "onStart#()V", null,this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(getClass().getName(), "onStop#()V", null,this);
    }
}
