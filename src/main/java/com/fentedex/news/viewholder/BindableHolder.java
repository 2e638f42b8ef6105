/*
 * Base for RecyclerView view holders whose subclasses implement bind to fill their views for a
 * given adapter position.
 */
package com.fentedex.news.viewholder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BindableHolder extends RecyclerView.ViewHolder {
    public BindableHolder(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void bind(int position);

}
