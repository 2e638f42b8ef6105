/*
 * Shows a FollowLabelsData2 item as a nested RecyclerView of labels. Each refresh makes a new
 * MyTeamAdapter, gives it the item's label list and notifies it. bindPayloads only notifies the
 * adapter that is already attached and does not replace its data.
 */
package com.fentedex.news.viewholder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentedex.news.adapter.MyTeamAdapter;
import com.transsnet.news.more.common.R;

import java.util.List;

/**
 * 标签列表
 */
public final class LabelListHolder extends ArticleViewHolder2<FollowLabelsData2> {

    private RecyclerView recyclerView;

    public LabelListHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    public final void refresh() {
        final MyTeamAdapter adapter = new MyTeamAdapter(activity, fragment);
        // The adapter is attached before its data is set, and the later notifyDataSetChanged makes
        // the nested list draw the assigned labels.
        recyclerView.setAdapter(adapter);
        adapter.data = data.followLabels;
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void initView(@NonNull View item) {
        recyclerView = item.findViewById(R.id.ry);
    }

    @Override
    public final void bindPayloads(List<Object> payloads) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
