/*
 * Collects a free-text "other" report reason and sends it. newInstance packs the content id, type
 * and channel id into arguments, and onCreateView reads the id and type back. Submit builds a JSON
 * body from them plus the trimmed text, hands it to ReportApiClient, thanks the reader and
 * finishes the host activity. Cancel finishes the activity without sending.
 */
package com.fentedex.news.detailmore;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.fentedex.common.widget.ToastUtils;
import com.transsnet.news.more.common.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "other" report page: the reader writes the reason, which is sent with the content's id and
 * type; sending or cancelling closes the hosting screen.
 */
public class OtherDialogFragment extends Fragment {
    private String contentId;
    private int contentType;

    public static OtherDialogFragment newInstance(String contentId, int contentType, String channelId) {
        OtherDialogFragment fragment = new OtherDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("contentId", contentId);
        bundle.putInt("contentType", contentType);
        bundle.putString("channelId", channelId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read when the view is built, so the values come back from the fragment's arguments after
        // recreation too.
        contentId = getArguments().getString("contentId");
        contentType = getArguments().getInt("contentType");
        View view = inflater.inflate(R.layout.dialog_other_report_input, container, false);
        EditText input = view.findViewById(R.id.other_input);
        view.findViewById(R.id.other_cancel).setOnClickListener(v -> getActivity().finish());
        view.findViewById(R.id.other_submit).setOnClickListener(v -> {
            String content = input.getText().toString().trim();
            // Blank or whitespace-only input does nothing: the page stays open and nothing is
            // sent.
            if (TextUtils.isEmpty(content)) {
                return;
            }
            JSONObject json = new JSONObject();
            // On a JSON error the stack trace is printed, and whatever fields were set are still
            // sent.
            try {
                json.put("contentId", contentId);
                json.put("contentType", contentType);
                json.put("contentText", content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The toast and finish run right after the request is handed off, without waiting for
            // its reply.
            ReportApiClient.getInstance().reportOther(json.toString(), new ReportApiClient.OtherReportCallback() {
            });
            ToastUtils.makeText(getActivity(), getString(R.string.thanks_report_check_it), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        });
        return view;
    }
}
