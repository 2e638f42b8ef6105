/*
 * Describes a load state whose view is the shared load-state layout, holding an image, a title and
 * a button. Each part is shown or hidden by whether its resource id is non-zero, and the resource
 * is set only when the part is shown.
 */
package com.fentedex.news.widget.loadstate.callback;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.R;

/**
 * A state shown as an image, a title and a button; an id of 0 hides that part. A tap reloads.
 */
public class EmptyCallback extends LoadCallback {
    /**
     * Resource ids fixed at construction; an id of 0 means the matching view is hidden.
     */
    private final int imageRes;
    private final int titleRes;
    private final int buttonRes;

    public EmptyCallback(@DrawableRes int imageRes, @StringRes int titleRes) {
        this(imageRes, titleRes, 0);
    }

    public EmptyCallback(@StringRes int titleRes) {
        this(0, titleRes, 0);
    }

    /**
     * Only subclasses can supply a button label; both public constructors pass 0, so their states
     * never show a button.
     */
    protected EmptyCallback(@DrawableRes int imageRes, @StringRes int titleRes, @StringRes int buttonRes) {
        this.imageRes = imageRes;
        this.titleRes = titleRes;
        this.buttonRes = buttonRes;
    }

    @Override
    protected void onViewCreate(Context context, View view) {
        ImageView image = view.findViewById(R.id.empty_img);
        TextView title = view.findViewById(R.id.title);
        TextView button = view.findViewById(R.id.btn);
        // Both cases set visibility, so a part whose id is 0 is GONE and takes no space whatever
        // the layout declares. For example, EmptyCallback(titleRes) shows only the title.
        image.setVisibility(imageRes != 0 ? View.VISIBLE : View.GONE);
        if (imageRes != 0) {
            image.setImageResource(imageRes);
        }
        title.setVisibility(titleRes != 0 ? View.VISIBLE : View.GONE);
        if (titleRes != 0) {
            title.setText(titleRes);
        }
        button.setVisibility(buttonRes != 0 ? View.VISIBLE : View.GONE);
        if (buttonRes != 0) {
            button.setText(buttonRes);
        }
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain empty_img, title and btn, or the lookups in onViewCreate return
        // null and the calls on them throw.
        return R.layout.layout_load_state;
    }
}
