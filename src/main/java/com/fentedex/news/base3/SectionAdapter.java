/*
 * Flattens a list of sections into adapter positions: each section takes one header row, followed
 * by its children only while it is in the expanded set. The item count and every position lookup
 * walk the sections from the start, so they use the current children each time they run. A tap on
 * a header flips that section's membership in the set, tells the header holder, and refreshes the
 * whole list.
 */
package com.fentedex.news.base3;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A two-level list: each section is a header row, and an expanded section shows its children
 * under it. A tap on an expandable header expands or collapses it.
 */
public abstract class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_SECTION = 0;
    private static final int TYPE_CHILD = 1;
    /**
     * Sections now open, matched by the set's equals and hashCode; it starts empty, so every
     * section begins collapsed.
     */
    private final Set<SectionItem> expanded = new HashSet<>();

    public abstract RecyclerView.ViewHolder createCityHolder(ViewGroup parent);

    public abstract SectionHolder createStateHolder(ViewGroup parent);

    public abstract void bindCityItem(RecyclerView.ViewHolder holder, SectionItem parent, Object child);

    public abstract void bindStateItem(SectionHolder holder, SectionItem parent, boolean isExpanded);

    public abstract int getSectionCount();

    public abstract SectionItem getItem(int section);

    private int childCount(SectionItem item) {
        List<?> children = item.getCity();
        // A collapsed section, or one whose child list is null, adds no child rows.
        return expanded.contains(item) && children != null ? children.size() : 0;
    }

    /** {section, child} of an adapter position; child is -1 on a section row. */
    private int[] locate(int position) {
        // Each section spans 1 + its child count positions, and the loop subtracts spans until the
        // position falls inside one. Example: section 0 expanded with 2 children, then section 1:
        // position 3 passes 0..2, drops to 0 and maps to {1, -1}; position 2 maps to {0, 1}.
        for (int section = 0; section < getSectionCount(); section++) {
            if (position == 0) {
                return new int[]{section, -1};
            }
            int children = childCount(getItem(section));
            if (position <= children) {
                return new int[]{section, position - 1};
            }
            position -= children + 1;
        }
        // Reached for a position at or beyond getItemCount().
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            count += 1 + childCount(getItem(section));
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_SECTION : TYPE_CHILD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Header rows must get a SectionHolder, because onBindViewHolder casts to it.
        return viewType == TYPE_SECTION ? createStateHolder(parent) : createCityHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        final SectionItem item = getItem(at[0]);
        if (at[1] >= 0) {
            bindCityItem(holder, item, item.getCity().get(at[1]));
            return;
        }
        final SectionHolder sectionHolder = (SectionHolder) holder;
        bindStateItem(sectionHolder, item, expanded.contains(item));
        // The listener is set again on each bind, so it holds the section this recycled row shows
        // now.
        sectionHolder.itemView.setOnClickListener(v -> {
            if (!item.isExpandable()) {
                return;
            }
            boolean expand = !expanded.contains(item);
            if (expand) {
                expanded.add(item);
            } else {
                expanded.remove(item);
            }
            sectionHolder.setExpanded(expand);
            // Expanding or collapsing shifts every later position, so the whole list is refreshed.
            notifyDataSetChanged();
        });
    }

    /** A section of the list: whether it opens, and its children. */
    public interface SectionItem {
        boolean isExpandable();

        List<?> getCity();
    }

    public abstract static class SectionHolder extends RecyclerView.ViewHolder {
        public SectionHolder(View itemView) {
            super(itemView);
        }

        /** The section was expanded or collapsed by a tap. */
        protected abstract void setExpanded(boolean isExpanded);
    }
}
