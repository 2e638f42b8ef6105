/*
 * Holds the views of a location row, each looked up once in the constructor: the current-location
 * text, its container, a location icon, an arrow icon and a FlowLayout. The fields are public, so
 * whichever code binds this row reads and fills them directly.
 */
package com.fentedex.news.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.news.base3.ViewHolderFactory;
import com.fentedex.news.offline.FlowLayout;
import com.transsnet.news.more.common.R;

public final class LocationViewHolder extends ViewHolderFactory.ItemViewHolder {

    public TextView locationText;
    public LinearLayout locationContainer;
    public FlowLayout flowLayout;
    public final ImageView locationIcon;
    public final ImageView arrowIcon;

    public LocationViewHolder(View itemView) {
        super(itemView);
        locationText = itemView.findViewById(R.id.tv_current_location);
        locationContainer = itemView.findViewById(R.id.ll_current_location_container);
        flowLayout = itemView.findViewById(R.id.flow_layout);
        locationIcon = itemView.findViewById(R.id.iv_area_current_location);
        arrowIcon = itemView.findViewById(R.id.iv_area_right_arrow);
    }
}
