/*
 * Shows the card for a PlaceholderData item, and a tap on it asks the presenter for a mid-list
 * refresh. initView finds the text view and puts a RefreshClickListener on the whole card, which
 * calls onRefresh and then presenter.midRefresh. refresh sets the refresh icon on each bind.
 */
package com.fentedex.news.viewholder;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;
import android.widget.TextView;

import com.transsnet.news.more.common.R;

import java.util.List;

public final class RefreshHolder extends ArticleViewHolder2<PlaceholderData> {

    public RefreshHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    public final void refresh() {
        final Drawable drawable = AppCompatResources.getDrawable(activity, R.drawable.ic_refresh);
        // The relative setter puts the icon at the end of the text, which is the right side in
        // left-to-right layouts and the left side in right-to-left ones.
        refreshText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
    }

    private TextView refreshText;

    @Override
    public final void initView(@NonNull View item) {
        refreshText = item.findViewById(R.id.mid_refresh_text);
        item.setOnClickListener(new RefreshClickListener(this));
    }

    @Override
    public final void bindPayloads(List<Object> payloads) {
    }

    final void onRefresh() {
        presenter.midRefresh();
    }
}
