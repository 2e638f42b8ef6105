/*
 * Lists a team's substitutes, one item_subs row per SubBean, each with a photo, a shirt number and
 * a name. onCreateViewHolder inflates the row, and SubViewHolder finds its three views once.
 * onBindViewHolder fills them from the bean at the row's position. A null list shows no rows.
 */
package com.fentedex.news.football.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.football.data.LinesupBean;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.widget.CircleImageView;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class SubsAdapter extends RecyclerView.Adapter {

    private List<LinesupBean.TeamBean.SubBean> subs;

    public SubsAdapter(List<LinesupBean.TeamBean.SubBean> subs) {
        this.subs = subs;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only SubViewHolder is ever created, so this cast holds.
        SubViewHolder viewHolder = (SubViewHolder) holder;
        LinesupBean.TeamBean.SubBean bean = subs.get(position);

        ImageLoadUtils.loadImage(viewHolder.logo.getContext(), bean.getLogo(), viewHolder.logo, R.drawable.ic_follow_default, R.drawable.ic_follow_default);
        viewHolder.numText.setText(bean.getShirtNumber());
        viewHolder.nameText.setText(bean.getName());
    }

    @Override
    public final int getItemCount() {
        // A null substitutes list yields zero rows.
        if (subs == null) {
            return 0;
        }
        return subs.size();
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subs, parent, false);
        return new SubViewHolder(view);
    }

    /**
     * Caches the row's child views so that each bind avoids findViewById.
     */
    final class SubViewHolder extends RecyclerView.ViewHolder {
        CircleImageView logo;
        TextView numText;
        TextView nameText;


        public SubViewHolder(View itemView) {
            super(itemView);
            logo =  itemView.findViewById(R.id.logo);
            numText = itemView.findViewById(R.id.num);
            nameText = itemView.findViewById(R.id.name);
        }
    }
}
