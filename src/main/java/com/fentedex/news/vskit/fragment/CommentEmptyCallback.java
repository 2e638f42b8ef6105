/*
 * Supplies the empty-state view for a comment list: a LoadCallback that inflates
 * layout_comment_empty, shows or hides its title row, and loads the given avatar URL into a round
 * image with ic_avatar_default as placeholder and fallback. It reports keepsContentVisible as true
 * to the loadstate base class.
 */
package com.fentedex.news.vskit.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.widget.CircleImageView;
import com.fentedex.news.widget.loadstate.callback.LoadCallback;
import com.transsnet.news.more.common.R;

// 评论列表为空时显示的页面，可带用户头像
public class CommentEmptyCallback extends LoadCallback {
    private ImageView defaultImage;
    private CircleImageView avatarImage;
    private String avatarUrl;
    /**
     * Defaults to false, so an instance built with the one-argument constructor hides the title
     * container.
     */
    private boolean showTitle = false;
    public CommentEmptyCallback(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public CommentEmptyCallback(String avatarUrl, boolean showTitle) {
        this.avatarUrl = avatarUrl;
        this.showTitle = showTitle;
    }

    @Override
    protected final void onViewCreated(Context context, View view) {
        super.onViewCreated(context, view);
        defaultImage = (ImageView) view.findViewById(R.id.default_img);
        avatarImage = (CircleImageView) view.findViewById(R.id.avatar_img);
        View titleContainer = view.findViewById(R.id.title_container);
        // Runs on every view creation, so the flag fixed at construction decides the title row
        // each time the view is built.
        if (showTitle) {
            titleContainer.setVisibility(View.VISIBLE);
        } else {
            titleContainer.setVisibility(View.GONE);
        }
        // The avatar is loaded only when the context is an Activity that is neither finishing nor
        // destroyed; any other context leaves the avatar as the layout draws it.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            ImageLoadUtils.loadImage(avatarImage.getContext(), avatarUrl, avatarImage, R.drawable.ic_avatar_default,
                    R.drawable.ic_avatar_default);
        }

    }

    @Override
    protected final int getLayoutId() {
        return R.layout.layout_comment_empty;
    }

    @Override
    protected final boolean keepsContentVisible() {
        return true;
    }
}
