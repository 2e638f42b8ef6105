/* Stand-in for SmartRefreshLayout 1.1 (com.scwang.smartrefresh.layout), which is not served for the support library: the members the app uses, written from its callers. */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Pull-to-refresh and pull-to-load-more around one content view: a pull down at the content's top
 * past the header's height refreshes, a pull up at its end past the footer's height loads more.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout, RefreshKernel {
    private RefreshHeader header;
    private RefreshFooter footer;
    private View content;
    private boolean enableRefresh = true;
    /** Off until a load-more listener is set, unless the app switched it itself. */
    private boolean enableLoadMore;
    private boolean manualLoadMore;
    private boolean noMoreData;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private RefreshState state = RefreshState.None;
    /** How far the content is moved: down (positive) for the header, up (negative) for the footer. */
    private int offset;
    private float downY;
    /** The note shown over the content's top for a moment after a refresh, if any. */
    private TextView tip;
    private final int touchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader) {
                header = (RefreshHeader) child;
            } else if (child instanceof RefreshFooter) {
                footer = (RefreshFooter) child;
            }
        }
    }

    /** Like the library, a layout given no header or footer gets a plain default one. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (header == null) {
            // The library's own defaults are a BezierRadarHeader and a BallPulseFooter unless a
            // default creator was set; this stub puts the same plain spinner in both places.
            setRefreshHeader(new DefaultInternal(getContext()));
        }
        if (footer == null) {
            setRefreshFooter(new DefaultInternal(getContext()));
        }
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        super.addView(child, index, params);
        if (content == null && !(child instanceof RefreshInternal)) {
            content = child;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean edge = child instanceof RefreshInternal || child == tip;
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    edge ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST) : heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (content != null) {
            content.layout(0, offset, width, offset + height);
        }
        if (header != null) {
            View view = header.getView();
            view.layout(0, offset - view.getMeasuredHeight(), width, offset);
        }
        if (footer != null) {
            View view = footer.getView();
            view.layout(0, height + offset, width, height + offset + view.getMeasuredHeight());
        }
        if (tip != null) {
            tip.layout(0, 0, width, tip.getMeasuredHeight());
        }
    }

    private int height(RefreshInternal internal) {
        return internal != null && internal.getView().getMeasuredHeight() > 0 ? internal.getView().getMeasuredHeight() : 1;
    }

    private void setState(RefreshState newState) {
        RefreshState old = state;
        state = newState;
        if (old == newState) {
            return;
        }
        if (header != null) {
            header.onStateChanged(this, old, newState);
        }
        if (footer != null) {
            footer.onStateChanged(this, old, newState);
        }
    }

    private void moveTo(int newOffset, boolean dragging) {
        offset = newOffset;
        if (offset >= 0 && header != null) {
            header.onMoving(dragging, offset / (float) height(header), offset, height(header), 3 * height(header));
        } else if (offset < 0 && footer != null) {
            footer.onMoving(dragging, -offset / (float) height(footer), -offset, height(footer), 3 * height(footer));
        }
        requestLayout();
    }

    /**
     * The library also takes pulls passed up by nested scrolling children; this stub sees only the
     * drags it intercepts from plain touch events.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (content == null || state == RefreshState.Refreshing || state == RefreshState.Loading) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = event.getY() - downY;
            return dy > touchSlop && enableRefresh && header != null && !content.canScrollVertically(-1)
                    || -dy > touchSlop && enableLoadMore && !noMoreData && footer != null && !content.canScrollVertically(1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The library also halves the finger's travel up to the header's height, but
                // beyond it adds growing resistance and stops at a maximum drag height; here the
                // pull stays linear with no limit, so dragging 300 px down always gives an offset
                // of 150.
                int pulled = (int) ((event.getY() - downY) / 2);
                if (pulled > 0 && enableRefresh && header != null) {
                    setState(pulled >= height(header) ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                    moveTo(pulled, true);
                } else if (pulled < 0 && enableLoadMore && !noMoreData && footer != null) {
                    setState(-pulled >= height(footer) ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                    moveTo(pulled, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == RefreshState.ReleaseToRefresh) {
                    startRefresh();
                } else if (state == RefreshState.ReleaseToLoad) {
                    startLoadMore();
                } else {
                    reset();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void startRefresh() {
        moveTo(height(header), false);
        header.onReleased(this, height(header), 3 * height(header));
        setState(RefreshState.Refreshing);
        header.onStartAnimator(this, height(header), 3 * height(header));
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        moveTo(-height(footer), false);
        footer.onReleased(this, height(footer), 3 * height(footer));
        setState(RefreshState.Loading);
        footer.onStartAnimator(this, height(footer), 3 * height(footer));
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }

    private void reset() {
        setState(RefreshState.None);
        // The library springs the content back with an animation; here the offset drops to 0 at
        // once and the next layout shows the content at rest.
        moveTo(0, false);
    }

    @Override
    public boolean autoRefresh() {
        if (!enableRefresh || header == null || state != RefreshState.None) {
            return false;
        }
        // The library animates the header open first and calls the refresh listener once that
        // animation ends; here the header snaps open and the listener runs before autoRefresh
        // returns.
        startRefresh();
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    /**
     * Finishes the refresh and shows a note over the content's top for a moment: the text, with
     * the icon (if any) before it, on the background.
     */
    public RefreshLayout finishRefreshWithTip(boolean success, Drawable icon, String text, Drawable background) {
        finishRefresh(success);
        if (tip != null) {
            removeView(tip);
        }
        final TextView note = new TextView(getContext());
        note.setText(text);
        note.setPadding(16, 16, 16, 16);
        note.setBackground(background);
        note.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        tip = note;
        addView(note);
        postDelayed(() -> {
            removeView(note);
            if (tip == note) {
                tip = null;
            }
        }, 1500);
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        // The library keeps a refresh shown for a short minimum time before finishing it; this
        // stub switches to RefreshFinish at once, so the only delay is the one the header's
        // onFinish returns.
        if (state == RefreshState.Refreshing) {
            setState(RefreshState.RefreshFinish);
            postDelayed(this::reset, header.onFinish(this, success));
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        if (state == RefreshState.Loading) {
            setState(RefreshState.LoadFinish);
            postDelayed(this::reset, footer.onFinish(this, success));
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore(true);
        return setNoMoreData(true);
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        if (footer != null) {
            footer.setNoMoreData(noMoreData);
        }
        return this;
    }

    private void replace(RefreshInternal old, RefreshInternal internal) {
        if (old != null) {
            removeView(old.getView());
        }
        addView(internal.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        internal.onInitialized(this, height(internal), 3 * height(internal));
    }

    @Override
    public RefreshLayout setRefreshHeader(@NonNull RefreshHeader header) {
        replace(this.header, header);
        this.header = header;
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(@NonNull RefreshFooter footer) {
        replace(this.footer, footer);
        this.footer = footer;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        manualLoadMore = true;
        enableLoadMore = enabled;
        return this;
    }

    /**
     * Loading more without a pull, once the content's end shows, is not done here, so there is
     * nothing to turn off.
     */
    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        return this;
    }

    /**
     * Ends whichever of refresh or load-more is running, or moves back a pull left halfway.
     */
    @Override
    public RefreshLayout closeHeaderOrFooter() {
        if (state == RefreshState.Refreshing) {
            return finishRefresh(true);
        }
        if (state == RefreshState.Loading) {
            return finishLoadMore(true);
        }
        reset();
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        enableLoadMore = enableLoadMore || !manualLoadMore && listener != null;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        setOnLoadMoreListener(listener);
        return this;
    }

    @Override
    public RefreshState getState() {
        return state;
    }

    @NonNull
    @Override
    public ViewGroup getLayout() {
        return this;
    }

    @NonNull
    @Override
    public RefreshLayout getRefreshLayout() {
        return this;
    }

    /** The default header and footer: a spinner, shown while refreshing or loading. */
    private static final class DefaultInternal extends ProgressBar implements RefreshHeader, RefreshFooter {
        DefaultInternal(Context context) {
            super(context);
            setVisibility(INVISIBLE);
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
        public void onStateChanged(@NonNull RefreshLayout layout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
            setVisibility(newState == RefreshState.Refreshing || newState == RefreshState.Loading ? VISIBLE : INVISIBLE);
        }

        @Override
        public int onFinish(@NonNull RefreshLayout layout, boolean success) {
            return 0;
        }

        @Override
        public boolean setNoMoreData(boolean noMoreData) {
            return false;
        }

        @Override
        public void setPrimaryColors(int... colors) {
        }

        @Override
        public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
        }

        @Override
        public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        }

        @Override
        public void onReleased(@NonNull RefreshLayout layout, int height, int maxDragHeight) {
        }

        @Override
        public void onStartAnimator(@NonNull RefreshLayout layout, int height, int maxDragHeight) {
        }

        @Override
        public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
        }

        @Override
        public boolean isSupportHorizontalDrag() {
            return false;
        }
    }
}
