/*
 * Supplies the pull-to-refresh header for a SmartRefreshLayout: an inflated layout with a title
 * text and a loading image. The refresh layout drives it through the RefreshHeader callbacks.
 * onMoving fades and scales the image with the drag, and onStateChanged switches the title between
 * the pull, release and loading texts. onStartAnimator starts the image's loading animation, and
 * onFinish shows the finished text and stops it. The header uses the Translate style and takes no
 * part in horizontal drags.
 */
package com.fentedex.news.football.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.math.MathUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentedex.news.widget.PullRefreshLoadingImage;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.transsnet.news.more.common.R;

public class NewsHeader extends FrameLayout implements RefreshHeader {

    /**
     * Starts as the loading-more string and is read each time a loading state or release sets the
     * title.
     */
    private String loadingText;
    protected TextView titleView;
    private PullRefreshLoadingImage imageView;

    /**
     * Only stored; the title shows it the next time a loading state or release sets the text, not
     * right away.
     */
    public void setLoadingText(String loadingText) {
        this.loadingText = loadingText;
    }

    public NewsHeader(Context context) {
        this(context, null);
    }

    public NewsHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsHeader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.general_news_header, this);
        loadingText = getContext().getString(R.string.loading_more_news);
        titleView = findViewById(R.id.header_title);
        imageView = findViewById(R.id.header_img);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops any animation still running on the image once the header leaves the window.
        imageView.clearAnimation();
    }

    /**
     * Color themes passed in by the refresh layout are ignored.
     */
    @Override
    public void setPrimaryColors(int... colors) {
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int headerHeight) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
        // The percent is made non-negative; alpha reaches 1 at a quarter of the drag while scale
        // follows the percent up to 1, e.g. 0.1 gives alpha 0.4 and scale 0.1.
        percent = Math.abs(percent);
        imageView.setAlpha(MathUtils.clamp(percent * 4, 0, 1));
        imageView.setScaleX(MathUtils.clamp(percent, 0, 1));
        imageView.setScaleY(MathUtils.clamp(percent, 0, 1));
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        // Both run as the refresh starts: onReleased sets the loading text and onStartAnimator starts the image
        // animation.
        titleView.setText(loadingText);
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        imageView.startLoading();
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // Shows the finished text and stops the loading image, then returns 0 as the finish delay
        // the refresh layout reads.
        titleView.setText(R.string.loading_finish);
        imageView.stopLoading();
        return 0;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // None and PullDownToRefresh share the pull text; Refreshing, Loading and RefreshReleased
        // all show loadingText; ReleaseToTwoLevel and any state not listed leave the title
        // unchanged.
        switch (newState) {
            case None:
            case PullDownToRefresh:
                titleView.setText(getContext().getString(R.string.pull_down_to_refresh));
                break;
            case Refreshing:
                titleView.setText(loadingText);
                break;
            case ReleaseToRefresh:
                titleView.setText(getContext().getString(R.string.release_to_refresh));
                break;
            case Loading:
                titleView.setText(loadingText);
                break;
            case RefreshReleased:
                titleView.setText(loadingText);
                break;
            case ReleaseToTwoLevel:
                break;
        }
    }
}
