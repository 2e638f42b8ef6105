/*
 * Shows the current city name for local news. A tap opens the city or state picker from the
 * hosting fragment with request code 1001, plays a slide-up transition and logs a click event. The
 * location icon switches to a mirrored drawable in right-to-left layouts. Because the picker is
 * started from the fragment, its result goes to that fragment rather than to this holder.
 */
package com.fentedex.news.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import com.fentedex.news.activity.SelectCityOrStateActivity;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.data.LocationModel;
import com.fentedex.news.util2.RtlUtils;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class LocationViewHolder2 extends ArticleViewHolder2<LocationModel>
        implements View.OnClickListener {

    /**
     * The holder keeps its own references to the constructor arguments, and onClick uses these.
     */
    private Activity activity2;
    private Fragment fragment3;

    private TextView locationText;

    public LocationViewHolder2(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
        this.activity2 = activity;
        this.fragment3 = fragment;
    }

    @Override
    public final void initView(@NonNull View itemView) {
        locationText = itemView.findViewById(R.id.tv_location);

        itemView.setOnClickListener(this);
        AppCompatImageView imageView = itemView.findViewById(R.id.iv_location_icon);
        // Only right-to-left layouts replace the icon; otherwise the drawable from the layout
        // stays.
        if (RtlUtils.isRtl())
            imageView.setImageResource(R.drawable.icon_current_location_right);
    }


    @Override
    public final void refresh() {
        LocationModel locationModel = data;
        // Precondition: data is set before refresh; a null model throws here.
        locationText.setText(locationModel.getCityDisplayName());
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity2, SelectCityOrStateActivity.class);
        // Starting from the fragment routes the result with code 1001 back to that fragment.
        fragment3.startActivityForResult(intent, 1001);
        // Must follow the start call so the transition applies to the new activity.
        activity2.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
        AnalyticsReporter.reportNewsEvent(null,
                "0", "button_click", "local_news_current_city");
    }

    /**
     * Payloads are ignored; the city only changes through refresh.
     */
    @Override
    public final void bindPayloads(List<Object> payloads) {

    }
}
