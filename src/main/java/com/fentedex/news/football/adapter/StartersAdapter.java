/*
 * Builds the starting-lineup views that a LinesupLayout places, one per StartBean, each showing a
 * photo, a name and a shirt number. It extends the raw BaseLinesupAdapter type, so the elements of
 * the list are not type-checked. createView casts each item to StartBean, which means every
 * element must be one.
 */
package com.fentedex.news.football.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.football.data.LinesupBean;
import com.fentedex.news.football.widget.LinesupLayout;
import com.fentedex.news.util2.ImageLoadUtils;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class StartersAdapter extends BaseLinesupAdapter {

    public StartersAdapter(List list) {

        super(list);
    }

    @Override
    public final View createView(LinesupLayout parent, LinesupPosition item) {
        LinesupBean.TeamBean.StartBean bean = (LinesupBean.TeamBean.StartBean) item;
        // Inflated with no parent, so the layout root's own layout params are not applied here,
        // and the view is returned unattached for the caller to add.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_linesup, null);

        ImageView logoIv = view.findViewById(R.id.logo);
        // The same default drawable is passed for both image fallbacks, so a missing or failed
        // photo shows ic_follow_default.
        ImageLoadUtils.loadImage(logoIv.getContext(), bean.getLogo(), logoIv, R.drawable.ic_follow_default, R.drawable.ic_follow_default);

        TextView nameTv = view.findViewById(R.id.name);
        TextView numTv = view.findViewById(R.id.shirtNuber);
        nameTv.setText(bean.getName());
        numTv.setText(bean.getShirtNumber());

        return view;
    }
}
