/*
 * Lists regions as expandable sections with their cities beneath, on top of SectionAdapter. It
 * gives the base class its sections through getSectionCount and getItem, and builds and binds
 * state and city rows in the hooks it overrides. An optional header row can sit at position 0.
 * When the header is present, the count, the type lookup and the bind all shift positions by one
 * before calling the base class. Each city row gets a click listener that records that city as the
 * chosen location.
 */
package com.fentedex.news.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.base3.SectionAdapter;
import com.fentedex.news.base3.ViewHolderFactory;
import com.fentedex.news.data.CityModel;
import com.fentedex.news.data.RegionModel;
import com.fentedex.news.util2.RtlUtils;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

public final class RegionAdapter extends SectionAdapter {
    /**
     * Owned by the adapter: setRegions replaces the contents rather than the reference, and
     * getItem indexes straight into it.
     */
    private List<RegionModel> regions = new ArrayList<>();
    /**
     * May be null; RegionClickListener checks it before notifying.
     */
    public OnRegionSelectedListener listener;

    public interface OnRegionSelectedListener {
        void onSelectionChanged(boolean isChanged);
    }

    /** The current-location row above the sections, shown while set and not hidden. */
    public ViewHolderFactory headerDelegate;
    public boolean headerHidden;
    /**
     * onCreateViewHolder sends every request for type 2 to the header delegate, so rows from the
     * base class must not use that value.
     */
    private static final int TYPE_HEADER = 2;

    /**
     * Both conditions must hold: a set delegate with headerHidden true gives no header row and no
     * position shift.
     */
    private boolean hasHeader() {
        return headerDelegate != null && !headerHidden;
    }

    @Override
    public final int getItemCount() {
        // For example, 5 base rows plus a visible header gives 6.
        return super.getItemCount() + (hasHeader() ? 1 : 0);
    }

    @Override
    public final int getItemViewType(int position) {
        if (hasHeader()) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            // Removes the header slot so the base class sees its own positions, e.g. adapter
            // position 3 becomes base position 2.
            position--;
        }
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return viewType == TYPE_HEADER ? headerDelegate.createViewHolder(parent) : super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (hasHeader()) {
            if (position == 0) {
                headerDelegate.bindViewHolder(holder);
                return;
            }
            // Uses the same shift as getItemViewType, so the type and the binding agree for each
            // position.
            position--;
        }
        super.onBindViewHolder(holder, position);
    }

    @Override
    public final RecyclerView.ViewHolder createCityHolder(ViewGroup parent) {
        return new CityViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_area_city, parent, false));
    }

    @Override
    public final SectionHolder createStateHolder(ViewGroup parent) {
        return new StateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_area_state, parent, false));
    }

    @Override
    public final void bindCityItem(RecyclerView.ViewHolder holder, SectionItem parent, Object child) {
        CityViewHolder d = (CityViewHolder) holder;
        RegionModel stateItem = (RegionModel) parent;
        CityModel cityItem = (CityModel) child;

        d.nameView.setText(cityItem.getDisplayName());
        // GONE rather than INVISIBLE, so rows that are not selected reserve no space for the
        // marker.
        d.selectedView.setVisibility(cityItem.isSelected() ? View.VISIBLE : View.GONE);
        // A new listener on each bind captures this row's state and city, so a recycled holder
        // never keeps the previous row's target.
        d.itemView.setOnClickListener(new RegionClickListener(this, stateItem, cityItem));
    }

    @Override
    public final void bindStateItem(SectionHolder holder, SectionItem parent, boolean isExpanded) {
        StateViewHolder sectionHolder = (StateViewHolder) holder;
        RegionModel stateItem = (RegionModel) parent;

        sectionHolder.nameView.setText(stateItem.getDisplayName());
        if(stateItem.isExpandable()) {
            sectionHolder.arrowView.setVisibility(View.VISIBLE);
            sectionHolder.arrowView.setImageResource(isExpanded ? R.drawable.tri_arrow : R.drawable.tri_arrow_copy);
        } else {
            // INVISIBLE keeps the arrow's space, so names line up whether or not a state can
            // expand.
            sectionHolder.arrowView.setVisibility(View.INVISIBLE);
        }
    }

    public final void setRegions(List<RegionModel> regions) {
        // A null list is ignored, and the previous regions stay in place.
        if(regions != null) {
            this.regions.clear();
            this.regions.addAll(regions);
        }
    }

    @Override
    public final int getSectionCount() {
        return this.regions.size();
    }

    @Override
    public final SectionItem getItem(int i) {
        return this.regions.get(i);
    }

    final class CityViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView selectedView;
        private ImageView arrowView;

        CityViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_area_city_name);
            selectedView = itemView.findViewById(R.id.tv_area_city_selected);
            arrowView = itemView.findViewById(R.id.iv_arrow_right);
            // In right-to-left layouts the arrow drawable is replaced with arrow_left_back.
            if (RtlUtils.isRtl()) {
                arrowView.setImageResource(R.drawable.arrow_left_back);
            }
        }
    }

    final class StateViewHolder extends SectionHolder {
        private ImageView arrowView;
        private TextView nameView;

        StateViewHolder(@NonNull View itemView) {
            super(itemView);
            this.arrowView = itemView.findViewById(R.id.iv_arrow);
            this.nameView = itemView.findViewById(R.id.tv_area_state_name);
        }

        @Override
        protected final void setExpanded(boolean isExpanded) {
            // Uses the same icon mapping as bindStateItem, so a toggle and a full rebind show the
            // same arrow.
            arrowView.setImageResource(isExpanded ? R.drawable.tri_arrow : R.drawable.tri_arrow_copy);
        }
    }
}
