/*
 * ItemTouchHelper callback that allows vertical dragging only and forwards each accepted move to
 * an OnItemMoveListener. Long-press dragging is switched off, so a drag must be started from code.
 */
package com.fentedex.news.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public final class ItemDragCallback extends ItemTouchHelper.Callback {
    OnItemMoveListener listener;

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public final boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag flags 3 combine ItemTouchHelper.UP (1) and DOWN (2), and swipe flags 0 disable
        // swiping, which leaves onSwiped empty.
        return makeMovementFlags(3, 0);
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Moves between rows of different view types are refused, so a row can only swap places
        // with a row of the same type.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        this.listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    public ItemDragCallback(OnItemMoveListener listener) {
        this.listener = listener;
    }
}
