/*
 * Shows the subtitle name of a SubtitleData in one text view. refresh leaves the text unchanged
 * when data is null, and payloads are not used.
 */
package com.fentedex.news.viewholder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.fentedex.news.specialtopic.data.SubtitleData;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class SubtitleHolder extends ArticleViewHolder2<SubtitleData> {
    private TextView titleView;
    public SubtitleHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    public final void bindPayloads(List payloads) {

    }

    @Override
    public final void initView(@NonNull View rootView) {
        titleView = rootView.findViewById(R.id.tv_title);
    }

    @Override
    public final void refresh() {
        if (data != null) {
            titleView.setText(data.getSubtitleName());
        }
    }
}
