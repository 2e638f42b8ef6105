/*
 * Receives the adapter positions of a dragged row and of its drop target from ItemDragCallback.
 */
package com.fentedex.news.adapter;

public interface OnItemMoveListener {
    void onItemMove(int fromPosition, int toPosition);
}
