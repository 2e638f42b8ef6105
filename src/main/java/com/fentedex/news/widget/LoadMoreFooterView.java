/*
 * Load-more footer for a SmartRefreshLayout list. It shows a title and a loading image that fades
 * and grows while the user pulls up, spins while a load runs, and is hidden behind a no-more-data
 * message after setNoMoreData(true). Every callback that moves or animates the image checks the
 * noMoreData flag first and leaves the view alone while it is set. Both texts default to string
 * resources, and the setters change what later loads show.
 */
package com.fentedex.news.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.math.MathUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.transsnet.news.more.common.R;

public final class LoadMoreFooterView extends FrameLayout implements RefreshFooter {

    /**
     * Changed only through setNoMoreData, which also updates the title and the image to match.
     */
    protected boolean noMoreData = false;
    protected TextView titleView;
    private String loadingText;
    private String noMoreText;
    private PullRefreshLoadingImage loadingImage;

    public final void setLoadingText(String loadingText) {
        this.loadingText = loadingText;
    }

    public final void setNoMoreDataText(String noMoreText) {
        this.noMoreText = noMoreText;
    }

    public LoadMoreFooterView(Context context) {
        this(context, null, 0);
    }

    /**
     * Inflates the footer layout into this frame before looking up titleView and loadingImage, so
     * both exist before any refresh callback runs.
     */
    private LoadMoreFooterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.general_news_footer_vskit, this);
        loadingText = getContext().getString(R.string.loading_more);
        noMoreText = getContext().getString(R.string.no_more_info);
        titleView = findViewById(R.id.header_title);
        loadingImage = findViewById(R.id.header_img);
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears any view animation left on the image once the footer leaves the window.
        loadingImage.clearAnimation();
    }

    @Override
    public final boolean isSupportHorizontalDrag() {
        return false;
    }

    @NonNull
    @Override
    public final SpinnerStyle getSpinnerStyle() {
        // Translate tells the layout to move the footer along with the content during the pull.
        return SpinnerStyle.Translate;
    }

    @Override
    public final void setPrimaryColors(int... colors) {

    }

    @Override
    public final void onMoving(boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
        if (noMoreData) {
            return;
        }
        if (loadingImage.getVisibility() != View.VISIBLE) {
            loadingImage.setVisibility(View.VISIBLE);
        }
        // Alpha reaches 1 at a quarter of the pull while scale grows linearly. For percent 0.2,
        // alpha is 0.8 and scale is 0.2. Past 1, both stay clamped at 1.
        loadingImage.setAlpha(MathUtils.clamp(4 * percent, 0, 1));
        loadingImage.setScaleX(MathUtils.clamp(percent, 0, 1));
        loadingImage.setScaleY(MathUtils.clamp(percent, 0, 1));
    }

    @Override
    public final void onHorizontalDrag(float percent, int offset, int extendHeight) {

    }

    @Override
    public final void onInitialized(@NonNull RefreshKernel kernel, int height, int extendHeight) {
    }

    @Override
    public final void onReleased(@NonNull RefreshLayout refreshLayout, int height, int extendHeight) {
        // Shows the loading text as soon as the user lets go, before the Loading state arrives.
        titleView.setText(loadingText);
    }

    @Override
    public final void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int extendHeight) {
        if (!noMoreData) {
            loadingImage.startLoading();
        }
    }

    /**
     * Returns the time in milliseconds the layout waits before finishing. With no more data it
     * stops the image and returns 0. Otherwise it returns 10 and leaves the image running.
     */
    @Override
    public final int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        if (noMoreData) {
            loadingImage.stopLoading();
            return 0;
        } else {
            return 10;
        }
    }

    @Override
    public final void onStateChanged(@NonNull RefreshLayout refreshLayout,
            @NonNull RefreshState oldState,
            @NonNull RefreshState newState) {
        if (noMoreData) {
            return;
        } else {
            // Only Loading changes the view. None, PullUpToLoad and every other state pass through
            // untouched.
            switch (newState) {
                case None:
                case PullUpToLoad:
                    break;
                case Loading:
                    titleView.setText(loadingText);
                    break;
            }
        }
    }

    @NonNull
    @Override
    public final View getView() {
        return this;
    }

    @Override
    public final boolean setNoMoreData(boolean noMoreData) {
        // Acts only when the value changes, so repeated calls do not reset the text or visibility.
        // The method always returns true.
        if (this.noMoreData != noMoreData) {
            this.noMoreData = noMoreData;
            if (noMoreData) {
                titleView.setText(noMoreText);
                loadingImage.stopLoading();
                loadingImage.setVisibility(GONE);
            } else {
                // Clearing the flag puts the pull-to-refresh string in the title rather than the
                // loading text, and shows the image again.
                titleView.setText(R.string.pull_down_to_refresh);
                loadingImage.setVisibility(VISIBLE);
            }
        }
        return true;
    }
}
