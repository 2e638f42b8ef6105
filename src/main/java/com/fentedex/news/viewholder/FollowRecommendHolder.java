/*
 * Binds a FollowLabelListData feed item as a "recommended for you" row. initView must find the
 * views before refresh uses them. refresh gives the item's own label list to a new
 * FollowLabelAdapter on a nested RecyclerView. The adapter and the item therefore share one list:
 * removals reported back also delete from it, and when the adapter reports it is empty, the
 * presenter is asked to remove this whole row. bindPayloads forwards a single label change to its
 * cell.
 */
package com.fentedex.news.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fentedex.news.activity.FollowExploreActivity;
import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.adapter.FollowLabelAdapter;
import com.fentedex.news.channel.FollowLabelHelper;
import com.fentedex.news.data.FollowLabelData;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class FollowRecommendHolder extends ArticleViewHolder2<FollowLabelListData> implements View.OnClickListener {
    TextView titleView;
    TextView moreView;
    RecyclerView recyclerView;
    private FollowLabelAdapter adapter;
    View rootView;

    public FollowRecommendHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    public final void refresh() {
        titleView.setText(titleView.getContext().getString(R.string.recommended_for_you));
        moreView.setOnClickListener(new ViewMoreClickListener(this));

        // A new adapter is built on each refresh, so the listener set below always refers to the
        // current data.
        adapter = new FollowLabelAdapter(fragment, activity, "foryou");
        recyclerView.setAdapter(adapter);
        // The adapter gets the item's list by reference, not a copy, which is why onLabelRemoved
        // and bindPayloads can index into data.followLabels.
        adapter.data = data.followLabels;
        adapter.notifyDataSetChanged();
        adapter.listener = new FollowLabelAdapter.FollowLabelListener() {
            @Override
            public final void onLabelRemoved(FollowLabelData labelData) {
                data.followLabels.remove(labelData);
            }

            @Override
            public final void onListEmpty() {
                // Removing the whole row uses this holder's current adapter position.
                presenter.notifyItemRemoved(getAdapterPosition(), data);
            }
        };
    }

    final void openFollowPage() {
        // The explore page is only opened when enough labels are followed and more can be added
        if (FollowLabelHelper.getFollowCache().size() < 5
                || !FollowLabelHelper.isStartReading()) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("DEFAULT_NIVAGITION_ITEM", 1);
            // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MainActivity, so the
            // extra is delivered to that instance rather than to a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } else {
            FollowExploreActivity.start(activity);
        }
    }

    @Override
    public final void initView(@NonNull View itemView) {
        rootView = itemView;
        titleView = itemView.findViewById(R.id.textView);
        moreView = itemView.findViewById(R.id.tv_recommend_more);
        recyclerView = itemView.findViewById(R.id.ry_recommend);
    }

    @Override
    public final void bindPayloads(List<Object> payloads) {
        if (!payloads.isEmpty()) {
            // Only the first payload is looked at, and only when it is a FollowLabelData.
            Object payload = payloads.get(0);
            if (payload instanceof FollowLabelData) {
                // indexOf finds the label by equals in the shared list, and that position is
                // refreshed in the nested adapter.
                adapter.notifyItemChanged(data.followLabels.indexOf(payload), payload);
            }
        }
    }

    @Override
    public final void onClick(View v) {
    }
}
