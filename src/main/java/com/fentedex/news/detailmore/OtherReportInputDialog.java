/*
 * A bottom sheet that takes an "other" report reason and passes it on rather than sending it.
 * Submit hands the trimmed text to the InputListener, if one is set, then dismisses; cancel just
 * dismisses.
 */
package com.fentedex.news.detailmore;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.transsnet.news.more.common.R;

/**
 * Bottom sheet where the reader writes an "other" reason; the text goes to the InputListener.
 */
public class OtherReportInputDialog extends BaseBottomDialogFragment {
    private ReportListener reportListener;
    private InputListener inputListener;

    /**
     * Receives the trimmed text once per submit; the caller decides what to do with it.
     */
    public interface InputListener {
        void onInput(String content);
    }

    public static OtherReportInputDialog newInstance() {
        return new OtherReportInputDialog();
    }

    public void setReportListener(ReportListener reportListener) {
        this.reportListener = reportListener;
    }

    /**
     * Set it before the reader taps submit; without it the text is dropped and the sheet still
     * closes.
     */
    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_other_report_input, container, false);
        EditText input = view.findViewById(R.id.other_input);
        view.findViewById(R.id.other_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.other_submit).setOnClickListener(v -> {
            if (inputListener != null) {
                // Unlike OtherDialogFragment, this passes empty text on too, so the listener must
                // handle an empty string.
                inputListener.onInput(input.getText().toString().trim());
            }
            dismiss();
        });
        return view;
    }
}
