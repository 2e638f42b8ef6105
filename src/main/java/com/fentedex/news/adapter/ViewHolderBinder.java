/*
 * Single-method callback that binds data into a given RecyclerView view holder.
 */
package com.fentedex.news.adapter;

import android.support.v7.widget.RecyclerView;

public interface ViewHolderBinder {
    void onBind(RecyclerView.ViewHolder holder);
}
