/*
 * Shows a FollowLabelsData row as a RecyclerView of labels. initView finds the list once; each
 * refresh builds a new FollowLabelAdapter2 for the current fragment, activity and channelId,
 * attaches it, copies the row's labels into the adapter's own list and notifies it.
 */
package com.fentedex.news.viewholder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentedex.news.adapter.FollowLabelAdapter2;
import com.fentedex.news.data.FollowLabelData;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class FollowLabelsHolder extends ArticleViewHolder2<FollowLabelsData> {

    private RecyclerView labelList;

    public FollowLabelsHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    public final void refresh() {
        // A new adapter per bind drops any state from the previous row; a null labels list would
        // make addAll throw NullPointerException.
        FollowLabelAdapter2 adapter = new FollowLabelAdapter2(fragment, activity, channelId);
        labelList.setAdapter(adapter);
        List<FollowLabelData> labels = data.labels;
        adapter.labels.clear();
        adapter.labels.addAll(labels);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void initView(@NonNull View view) {
        labelList = (RecyclerView) view.findViewById(R.id.ry);
    }

    @Override
    public final void bindPayloads(List payloads) {

    }

}
