/*
 * Base holder for the video feed's pages and its loading footer. VskitAdapter casts every holder
 * to this type and calls bindVideos on a full bind or bindPayloads on a partial one.
 */
package com.fentedex.news.vskit.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentedex.news.data.ListVideo;
import com.fentedex.news.vskit.activity.VskitDetailsActivity;

import java.util.List;

abstract class VskitBaseViewHolder extends RecyclerView.ViewHolder {
    VskitDetailsActivity activity;
    public VskitBaseViewHolder(VskitDetailsActivity activity, @NonNull View itemView) {
        super(itemView);
        this.activity = activity;
    }
    /**
     * Receives the whole list plus the position, including the footer's position, which is one
     * past the last video.
     */
    abstract void bindVideos(List<ListVideo> videos, int position);

    /**
     * Called only with a non-empty payload list; an empty one triggers a full bind instead.
     */
    abstract void bindPayloads(@NonNull List<Object> payloads);
}
