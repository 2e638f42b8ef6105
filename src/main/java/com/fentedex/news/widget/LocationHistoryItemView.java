/*
 * Row view for a location history list. It inflates a layout holding a single name TextView into
 * itself and forwards text to it, given either as a string resource id or as a character sequence.
 */
package com.fentedex.news.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.transsnet.news.more.common.R;

public final class LocationHistoryItemView extends FrameLayout {

    private TextView nameView;

    public LocationHistoryItemView(@NonNull Context context) {
        this(context, null, 0);
    }

    /**
     * The layout is inflated here, so either setText overload can be called straight after
     * construction.
     */
    private LocationHistoryItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.item_location_history, this);
        nameView = findViewById(R.id.tv_name);
    }

    public final void setText(@StringRes int resId) {
        nameView.setText(resId);
    }

    public final void setText(CharSequence text) {
        nameView.setText(text);
    }
}
