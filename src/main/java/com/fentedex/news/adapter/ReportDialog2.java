/*
 * Bottom-anchored, full-width dialog offering dislike, report and cancel for one news item.
 * Dislike and report each cancel the dialog and add a dialog fragment built from the "itemId" and
 * "fT" entries of the Bundle passed in; cancel only dismisses.
 */
package com.fentedex.news.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fentedex.news.detailmore.NoInterestDialogFragment;
import com.fentedex.news.detailmore.ReportDialogFragment;
import com.fentedex.news.util2.ServiceLocator;
import com.netease.plugin.datacollection.service.NewsDataService;
import com.transsnet.news.more.common.R;

public class ReportDialog2 extends AlertDialog implements View.OnClickListener {

    private View dislikeView;
    private View reportView;
    private TextView cancelView;

    private FragmentActivity fragmentActivity;
    private NewsDataService dataService = ServiceLocator.getService(NewsDataService.class);
    private Bundle args;

    /**
     * The activity must be a FragmentActivity, since its support FragmentManager hosts the
     * follow-up fragments; any other Activity fails the cast here.
     */
    public ReportDialog2(Activity activity, Bundle args) {
        super(activity, R.style.ReportDialog);
        this.args = args;
        fragmentActivity = (FragmentActivity) activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bottom gravity with MATCH_PARENT width and WRAP_CONTENT height pins the dialog across
        // the bottom of the screen; touches outside do not close it.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            setCanceledOnTouchOutside(false);
        }
        setContentView(R.layout.report_dialog);

        dislikeView = findViewById(R.id.dislike_view);
        reportView = findViewById(R.id.report_view);
        cancelView = findViewById(R.id.cancel_report);

        dislikeView.setOnClickListener(this);
        reportView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        FragmentTransaction beginTransaction;
        // Any other view id falls through with no effect.
        if (id != R.id.cancel_report) {
            if (id == R.id.dislike_view) {
                // cancel() runs before the fragment is added, so this dialog closes first and any
                // cancel listener fires.
                cancel();
                beginTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
                // The 0 and the "fT" string are passed as given; commitAllowingStateLoss lets the
                // commit proceed even after the activity has saved its state.
                beginTransaction.add(NoInterestDialogFragment.newInstance(args.getString("itemId"), 0, args.getString("fT")), NoInterestDialogFragment.TAG);
                beginTransaction.commitAllowingStateLoss();
                return;
            }
            if (id == R.id.report_view) {
                cancel();
                beginTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
                // Same as dislike, but adds ReportDialogFragment under its own tag.
                beginTransaction.add(ReportDialogFragment.newInstance(args.getString("itemId"), 0, args.getString("fT")), ReportDialogFragment.TAG);
                beginTransaction.commitAllowingStateLoss();
                return;
            }
        } else {
            // A plain dismiss for the cancel button, without the cancel listener.
            dismiss();
        }
    }
}
