/*
 * A ConstraintLayout that times how long it stays on screen and sends that time as an exposure
 * event. Its scroll listener sets a flag once more than half of the view is visible, measured on
 * its height or, for horizontal scrolling, its width. The read period runs from listener
 * registration or the last focus gain until focus is lost or the view detaches. At that point
 * reportExposure writes the elapsed time into the builder and passes it to ExposureReporter. An
 * optional VisibilityListener is told VISIBLE or GONE whenever listeners are registered or removed
 * and whenever window focus changes.
 */
package com.fentedex.news.widget.base.exposure.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.widget.base.exposure.ExposureReporter;
import com.fentedex.news.widget.base.exposure.view.report.ExposureView;

public class ExConstraintLayout extends ConstraintLayout implements ExposureView {
    private View hostView = null;
    private Rect visibleRect = null;
    private boolean hasReported = false;
    private boolean focusLostReported = false;
    /**
     * Selects the axis the scroll check compares: height when true, width when false.
     */
    private boolean verticalScroll = true;
    private ScrollListener scrollListener;

    private ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener = null;

    public long comeInTime = SystemClock.elapsedRealtime();
    private ReportEvent.ReportEventBuilder reportBuilder = null;
    /**
     * Receives VISIBLE from registerListeners and on focus gain, and GONE from unregisterListeners
     * and on focus loss.
     */
    private VisibilityListener visibilityListener;

    public ExConstraintLayout(Context context) {
        this(context, null);
    }

    public ExConstraintLayout(Context context, @Nullable AttributeSet attrs) {
        // The three-argument constructor receives this defStyleAttr from here.
        this(context, attrs, -1);
    }

    public ExConstraintLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.hostView = this;
        this.visibleRect = new Rect();
        scrollListener = new ScrollListener();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            windowFocusListener = new WindowFocusListener();
        }
    }

    public void setScrollDirectionVertical(boolean vertical) {
        this.verticalScroll = vertical;
    }

    public ReportEvent.ReportEventBuilder getViewReportBuilder() {
        return reportBuilder;
    }

    @Override
    public void setViewReportBuilder(ReportEvent.ReportEventBuilder builder) {
        this.reportBuilder = builder;
    }

    public long getComeInTime() {
        return comeInTime;
    }

    public final void reportExposure() {
        // Sends only when a builder is set and the visibility flag is up; readTime is the time in
        // milliseconds since comeInTime.
        if (reportBuilder != null && hasReported) {
            ExposureReporter exposureReporter = ExposureReporter.getInstance();
            reportBuilder.readTime = SystemClock.elapsedRealtime() - comeInTime;
            exposureReporter.reportExposure(reportBuilder);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        hasReported = false;
        focusLostReported = false;
        // Registration also restarts the read period, so time before this attach is not counted.
        registerListeners();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        unregisterListeners();
        // Skipped when a focus loss has already sent the current period, so the same time is not
        // reported twice.
        if (!focusLostReported) {
            reportExposure();
        }
    }

    public interface VisibilityListener {
        void onVisibilityChanged(int visibility);
    }

    public void setOnVisibilityChangeListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    /**
     * Public so callers can stop tracking without a detach; it removes both listeners and notifies
     * the visibility callback, but it sends no report.
     */
    public final void unregisterListeners() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
        }
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(View.GONE);
        }
    }

    /**
     * Restarts comeInTime but leaves hasReported as it is, so a view that already passed the
     * threshold can report again after calling this without an attach; removing before adding
     * keeps each listener registered at most once.
     */
    public final void registerListeners() {
        comeInTime = SystemClock.elapsedRealtime();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
            getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusListener);
        }
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(View.VISIBLE);
        }
    }

    private final class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {
        @Override
        public final void onScrollChanged() {
            float containerSize;
            float targetVisibleSize;
            // Example: when horizontal with a measured width of 300 and ratio 0.5, the view needs
            // more than 150 visible pixels of width.
            if (verticalScroll) {
                targetVisibleSize = visibleRect.height();
                containerSize = hostView.getMeasuredHeight();
            } else {
                targetVisibleSize = visibleRect.width();
                containerSize = hostView.getMeasuredWidth();
            }
            ExposureReporter exposureReporter = ExposureReporter.getInstance();
            float targetRatio = exposureReporter.getVisibleRatio();
            boolean isInCondition = targetVisibleSize > containerSize * targetRatio;

            if (!hasReported) {
                // isShown requires this view and all of its ancestors to be visible and attached.
                if (hostView != null && visibleRect != null && hostView.isShown() && hostView.getVisibility() == View.VISIBLE) {
                    // Fills visibleRect with the on-screen part in root-view coordinates and
                    // returns false when none of the view is visible.
                    boolean visible = hostView.getGlobalVisibleRect(visibleRect);
                    if (visible) {
                        if (isInCondition) {
                            hasReported = true;
                        }
                    }
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private final class WindowFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {
        @Override
        public final void onWindowFocusChanged(boolean hasFocus) {
            // The callback is told before the report runs, on every focus change.
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(hasFocus ? View.VISIBLE : View.GONE);
            }
            if (hasFocus) {
                // Regaining focus starts a new read period and allows the next detach to report
                // again.
                comeInTime = SystemClock.elapsedRealtime();
                focusLostReported = false;
            } else {
                // Losing focus sends the current period; the flag set next stops
                // onDetachedFromWindow from sending it again.
                reportExposure();
                focusLostReported = true;
            }
        }
    }
}
