/*
 * Shows a section heading row: bind writes the ListenTitle's text into the single TextView, and
 * hides the row for any other data type.
 */
package com.fentedex.news.listening.holder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.fentedex.news.data.BaseData;
import com.fentedex.news.listening.data.ListenTitle;
import com.transsnet.news.more.common.R;

public final class ListenTitleHolder extends BaseHolder {

    private TextView title;

    public ListenTitleHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    protected final void initViews(View itemView) {
        title = itemView.findViewById(R.id.tv_title);
    }

    @Override
    public final void bind(BaseData data) {
        // A recycled row that was hidden before is made visible again here.
        if (data instanceof ListenTitle) {
            itemView.setVisibility(View.VISIBLE);
            title.setText(((ListenTitle) data).title);
        } else {
            itemView.setVisibility(View.GONE);
        }
    }
}
