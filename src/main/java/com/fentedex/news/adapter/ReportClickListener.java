/*
 * Opens a ReportDialog for a label card's id and attaches a LabelReportListener, so a completed
 * report removes the card from FollowLabelAdapter. The dialog is shown with the adapter fragment's
 * FragmentManager and an empty tag, and is skipped when that manager is null.
 */
package com.fentedex.news.adapter;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.detailmore.ReportDialog;

final class ReportClickListener implements View.OnClickListener {
    private final FollowLabelAdapter.FollowLabelViewHolder holder;
    private final FollowLabelData label;

    ReportClickListener(FollowLabelAdapter.FollowLabelViewHolder holder, FollowLabelData label) {
        this.holder = holder;
        this.label = label;
    }

    @Override
    public final void onClick(View v) {
        FollowLabelAdapter.FollowLabelViewHolder viewHolder = holder;
        ReportDialog report = ReportDialog.newInstance(label.getId());
        report.setReportListener(new LabelReportListener(viewHolder));
        FragmentManager manager = viewHolder.adapter.fragment.getFragmentManager();
        if (manager != null) {
            report.show(manager, "");
        }
    }
}
