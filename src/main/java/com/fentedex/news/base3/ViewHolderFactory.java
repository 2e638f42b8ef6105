/*
 * Contract for creating a RecyclerView view holder inside a parent ViewGroup and later binding it;
 * ItemViewHolder just wraps the given item view.
 */
package com.fentedex.news.base3;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public interface ViewHolderFactory {
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    void bindViewHolder(RecyclerView.ViewHolder viewHolder);

    RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup);
}
