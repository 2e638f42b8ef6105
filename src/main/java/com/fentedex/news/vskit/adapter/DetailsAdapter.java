/*
 * A details-screen view holder built on VskitBaseViewHolder whose payload and video bind hooks are
 * both empty, so binding leaves the item view exactly as constructed.
 */
package com.fentedex.news.vskit.adapter;

import android.support.annotation.NonNull;
import android.view.View;

import com.fentedex.news.data.ListVideo;
import com.fentedex.news.vskit.activity.VskitDetailsActivity;

import java.util.List;

final class DetailsAdapter extends VskitBaseViewHolder {

    public DetailsAdapter(VskitDetailsActivity activity, @NonNull View itemView) {
        super(activity, itemView);
    }

    @Override
    final void bindPayloads(@NonNull List<Object> payloads) {
    }

    @Override
    public final void bindVideos(List<ListVideo> videos, int index) {
    }
}
