/*
 * Offers the reader two ways to see less of this content, plus cancel. Both choices share one
 * handler: it calls the ReportListener if one was set, shows a thanks toast and dismisses. Cancel
 * only dismisses and reports nothing.
 */
package com.fentedex.news.detailmore;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fentedex.common.widget.ToastUtils;
import com.transsnet.news.more.common.R;

/**
 * Bottom sheet for "not interested": hide all from this source or show less like this; either
 * choice is reported to the ReportListener.
 */
public class NotInterestDialog extends BaseBottomDialogFragment {
    private ReportListener reportListener;

    public static NotInterestDialog newInstance() {
        return new NotInterestDialog();
    }

    public void setReportListener(ReportListener reportListener) {
        this.reportListener = reportListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_more_no_interest, container, false);
        // The listener is optional and read at click time, so setting it after the view exists
        // still works; the toast and dismiss run either way.
        View.OnClickListener choice = v -> {
            if (reportListener != null) {
                reportListener.onReport();
            }
            ToastUtils.makeText(getActivity(), getString(R.string.will_see_less_content), Toast.LENGTH_SHORT).show();
            dismiss();
        };
        // Hide all and show less report the same way, so the listener cannot tell which was
        // chosen.
        view.findViewById(R.id.hide_all).setOnClickListener(choice);
        view.findViewById(R.id.show_less).setOnClickListener(choice);
        view.findViewById(R.id.no_interest_cancel).setOnClickListener(v -> dismiss());
        return view;
    }
}
