/*
 * Shows a team's absent players in a RecyclerView, one row per entry of the list given to the
 * constructor. onCreateViewHolder inflates item_absence, and AbsenceViewHolder looks up the row's
 * five views once. onBindViewHolder then fills those views from the entry at the row's position.
 * The absence reason picks a status icon by comparing it with localized string resources, so only
 * a reason that exactly matches the doubtful, injured or suspended text gets a specific icon.
 */
package com.fentedex.news.football.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.football.data.LinesupBean;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.widget.CircleImageView;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class AbsenceAdapter extends RecyclerView.Adapter {

    /**
     * Kept as the list passed in; a null list yields zero rows because getItemCount checks for it.
     */
    private List<LinesupBean.TeamBean.AbsenceBean> absences;

    public AbsenceAdapter(List<LinesupBean.TeamBean.AbsenceBean> absences) {
        this.absences = absences;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed so
        // the row root's layout params are still applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_absence, parent, false);
        return new AbsenceViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates AbsenceViewHolder.
        AbsenceViewHolder viewHolder = (AbsenceViewHolder) holder;
        LinesupBean.TeamBean.AbsenceBean bean = absences.get(position);

        ImageLoadUtils.loadImage(viewHolder.logo.getContext(), bean.getLogo(), viewHolder.logo, R.drawable.ic_follow_default, R.drawable.ic_follow_default);
        viewHolder.numText.setText(bean.getShirtNumber());
        viewHolder.nameText.setText(bean.getName());
        String absenceType = bean.getReason();
        // A null reason clears the status text and icon, so a recycled row does not keep
        // a previous player's status.
        if (absenceType != null) {
            viewHolder.statusText.setText(absenceType);
            // Matching is exact and case-sensitive against the string for the device's current
            // language. For example, a reason of "Injured" selects ic_injured only if
            // R.string.injured resolves to exactly "Injured". Any other non-null reason falls
            // through to ic_other.
            if (absenceType.equals(viewHolder.statusIcon.getResources().getString(R.string.doubtful))) {
                viewHolder.statusIcon.setImageResource(R.drawable.ic_doub);
            } else if (absenceType.equals(viewHolder.statusIcon.getResources().getString(R.string.injured))) {
                viewHolder.statusIcon.setImageResource(R.drawable.ic_injured);
            } else if (absenceType.equals(viewHolder.statusIcon.getResources().getString(R.string.suspended))) {
                viewHolder.statusIcon.setImageResource(R.drawable.ic_red_card);
            } else {
                viewHolder.statusIcon.setImageResource(R.drawable.ic_other);
            }
        } else {
            viewHolder.statusText.setText(null);
            viewHolder.statusIcon.setImageDrawable(null);
        }
    }

    @Override
    public final int getItemCount() {
        // Guards the null list so the RecyclerView sees an empty adapter instead of failing.
        if (absences == null) {
            return 0;
        }
        return absences.size();
    }

    /**
     * Caches the row's child views so binding does not repeat findViewById; the status icon comes
     * from the view with id status_color.
     */
    final class AbsenceViewHolder extends RecyclerView.ViewHolder {
        CircleImageView logo;
        TextView numText;
        TextView nameText;
        TextView statusText;
        ImageView statusIcon;

        public AbsenceViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.logo);
            numText = itemView.findViewById(R.id.num);
            nameText = itemView.findViewById(R.id.name);
            statusText = itemView.findViewById(R.id.status_text);
            statusIcon = itemView.findViewById(R.id.status_color);
        }
    }
}
