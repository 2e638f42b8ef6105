/*
 * Fills a LoadCallback layout with an image, a title and a button taken from resource IDs given at
 * construction, where 0 means no resource. A 0 title falls back to a message chosen by network
 * connectivity, and a 0 button is hidden.
 */
package com.fentedex.news.football.state;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.util2.NetworkUtils;
import com.fentedex.news.widget.loadstate.callback.LoadCallback;
import com.transsnet.news.more.common.R;

class EmptyStateView extends LoadCallback {
    private int titleRes;
    private int buttonRes;
    private int imageRes;

    public EmptyStateView(@StringRes int titleRes, @StringRes int buttonRes) {
        this.titleRes = titleRes;
        this.buttonRes = buttonRes;
        // Always the football drawable, so the imageRes check in bindView passes unless this
        // assignment changes.
        imageRes = R.drawable.football;
    }

    @Override
    protected void bindView(Context context, View rootView) {
        super.bindView(context, rootView);

        ImageView img = rootView.findViewById(R.id.empty_img);
        TextView title = rootView.findViewById(com.facebook.R.id.title);
        TextView btn = rootView.findViewById(R.id.btn);
        if (imageRes != 0) {
            img.setImageResource(imageRes);
        }
        if (titleRes != 0) {
            title.setText(titleRes);
        } else {
            // With no title resource, the text depends on connectivity at bind time: connected
            // picks withdraw_error3, and disconnected picks check_connection_try.
            title.setText(NetworkUtils.isNetworkConnected(context) ? context.getResources().getString(R.string.withdraw_error3) : context.getResources().getString(R.string.check_connection_try));
        }

        if (buttonRes != 0) {
            btn.setText(buttonRes);
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            btn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.timeline_layout_callback;
    }
}
