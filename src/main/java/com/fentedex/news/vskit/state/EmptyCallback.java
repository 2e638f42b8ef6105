/*
 * State page for the video screens that fills an image, a title and a button from resource ids
 * given by its subclasses.
 */
package com.fentedex.news.vskit.state;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.widget.loadstate.callback.LoadCallback;
import com.transsnet.news.more.common.R;

public class EmptyCallback extends LoadCallback {
    private int imageRes;
    private int titleRes;
    private int buttonTextRes;

    ImageView emptyImage;
    TextView titleView;
    TextView buttonView;

    /**
     * A zero id leaves the layout's default image or title in place, and for the button it hides
     * the button.
     */
    public EmptyCallback(@DrawableRes int imageRes, @StringRes int titleRes, @StringRes int buttonTextRes) {
        this.titleRes = titleRes;
        this.buttonTextRes = buttonTextRes;
        this.imageRes = imageRes;
    }

    @Override
    protected void onViewCreated(Context context, View view) {
        super.onViewCreated(context, view);

        emptyImage = view.findViewById(R.id.empty_img);
        // The title view is looked up by an id from a library's R class, not from this module's R.
        titleView = view.findViewById(com.facebook.R.id.title);
        buttonView = view.findViewById(R.id.btn);

        if (imageRes != 0) {
            emptyImage.setImageResource(imageRes);
        }

        if (titleRes != 0) {
            titleView.setText(titleRes);
        }

        if (buttonTextRes != 0) {
            buttonView.setText(buttonTextRes);
        } else {
            // INVISIBLE rather than GONE, so the hidden button still takes its space and the page
            // layout does not shift.
            buttonView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.layout_callback_vskit;
    }
}
