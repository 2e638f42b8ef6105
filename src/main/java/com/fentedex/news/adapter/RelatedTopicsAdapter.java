/*
 * Builds one topic chip per item for a FlowLayout, showing the RelatedTopicsBean topic name.
 */
package com.fentedex.news.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fentedex.news.data.RelatedTopicsBean;
import com.fentedex.news.offline.FlowAdapter;
import com.fentedex.news.offline.FlowLayout;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class RelatedTopicsAdapter extends FlowAdapter {

    public RelatedTopicsAdapter(List dataList) {
        super(dataList);
    }

    @Override
    public final View createView(FlowLayout layout, Object data) {
        RelatedTopicsBean topicsBean = (RelatedTopicsBean) data;
        // Inflated with a null root, so the view is not attached here and the item layout's root
        // layout params are not resolved against a parent.
        View view = LayoutInflater.from(layout.getContext()).inflate(R.layout.item_related_topics, null);
        TextView itemView = view.findViewById(R.id.name);
        // A single leading space is put before the name.
        itemView.setText(String.format(" %s", topicsBean.getTopicName()));
        return view;
    }
}
