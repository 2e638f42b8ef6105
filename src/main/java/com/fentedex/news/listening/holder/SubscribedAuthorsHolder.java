/*
 * Row showing the subscribed authors in a nested RecyclerView, plus a one-time tip. The tip is
 * shown when the bound data's showTip is set. A tap on the row, or a touch-down on the list
 * through SubscribedTipTouchListener, calls hideTip, which hides the tip and stores a preference
 * flag.
 */
package com.fentedex.news.listening.holder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fentedex.news.data.BaseData;
import com.fentedex.news.listening.adapter.SubscribedAdapter;
import com.fentedex.news.listening.data.SubscribedAuthors;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.transsnet.news.more.common.R;

public final class SubscribedAuthorsHolder extends BaseHolder implements View.OnClickListener {

    private SubscribedAuthors authors;
    private RecyclerView list;
    private TextView tip;

    public SubscribedAuthorsHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected final void initViews(View itemView) {
        list = itemView.findViewById(R.id.recycler_view);
        tip = itemView.findViewById(R.id.tv_tip);

        itemView.setOnClickListener(this);

        // The touch listener is attached only when the holder is created and only while the flag
        // is unset; holders created after the tip was dismissed never get it.
        if (!SharedPrefsProvider.getMainPrefs().getBoolean("sp_key_listen_home_subscribed_tip_showed", false)) {
            list.setOnTouchListener(new SubscribedTipTouchListener(this));
        }
    }

    @Override
    public final void bind(BaseData data) {
        if (data instanceof SubscribedAuthors) {
            authors = (SubscribedAuthors) data;
            // An empty author list, like any non-SubscribedAuthors data, hides the whole row.
            if (!authors.followLabelDataList.isEmpty()) {
                SubscribedAdapter adapter = new SubscribedAdapter(activity, authors.followLabelDataList);
                list.setAdapter(adapter);

                // Either show the tip or hide it through hideTip, which does its work only if the
                // tip is currently visible.
                if (authors.showTip) {
                    tip.setVisibility(View.VISIBLE);
                } else {
                    hideTip();
                }
                itemView.setVisibility(View.VISIBLE);
                return;
            }
        }
        itemView.setVisibility(View.GONE);
    }

    @Override
    public final void onClick(View v) {
        hideTip();
    }

    /**
     * Acts only while the tip is visible, so the preference is written once per display. Clearing
     * showTip on the bound data keeps the tip hidden when the same data is bound again.
     */
    final void hideTip() {
        if (tip.getVisibility() == View.VISIBLE) {
            authors.showTip = false;
            tip.setVisibility(View.GONE);
            SharedPrefsProvider.getMainPrefs().edit().putBoolean("sp_key_listen_home_subscribed_tip_showed", true).apply();
        }
    }
}
