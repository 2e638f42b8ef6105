/*
 * A CardView that times how long it stays on screen and sends that time as an exposure event. Its
 * scroll listener sets a flag once more than half the card's measured height is visible. The read
 * period runs from attach, or from the last time the window regained focus, until focus is lost or
 * the card detaches. At that point reportExposure writes the elapsed time into the builder set
 * through setViewReportBuilder and passes it to ExposureReporter. A focus flag keeps a detach that
 * follows a focus loss from sending the same period twice.
 */
package com.fentedex.news.widget.base.exposure.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.widget.base.exposure.ExposureReporter;
import com.fentedex.news.widget.base.exposure.view.report.ExposureView;

public class ExCardView extends CardView implements ExposureView {
    private View hostView = null;
    private Rect visibleRect = null;
    /**
     * Set by the scroll listener once the visibility threshold is met and cleared on each attach;
     * reportExposure sends nothing while it is false.
     */
    private boolean hasReported = false;
    /**
     * True from a focus loss that already reported until the next focus gain or attach.
     */
    private boolean focusLostReported = false;
    public ScrollListener scrollListener;
    public ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener = null;
    /**
     * Start of the current read period on the elapsedRealtime clock, which keeps counting through
     * deep sleep and ignores wall-clock changes.
     */
    public long comeInTime = SystemClock.elapsedRealtime();
    private ReportEvent.ReportEventBuilder reportBuilder = null;

    public ExCardView(Context context) {
        this(context, null);
    }

    public ExCardView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ExCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        hostView = this;
        visibleRect = new Rect();
        hasReported = false;
        scrollListener = new ScrollListener();
        // The window focus listener API needs level 18, so on older devices this field stays null,
        // and each use of it in this class sits behind the same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            windowFocusListener = new WindowFocusListener();
        }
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
        // Needs both a builder and the visibility flag; example: a period started at 10000 ms and
        // reported at 13500 ms sets readTime to 3500.
        if (hasReported && reportBuilder != null) {
            ExposureReporter exposureReporter = ExposureReporter.getInstance();
            reportBuilder.readTime = SystemClock.elapsedRealtime() - comeInTime;
            exposureReporter.reportExposure(reportBuilder);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resetting here means a reused card must pass the visibility check again before it can
        // report, and its read time restarts from this attach.
        hasReported = false;
        focusLostReported = false;
        comeInTime = SystemClock.elapsedRealtime();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Removing first keeps the listener registered at most once on this observer.
            getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
            getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusListener);
        }
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
        }
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        // A focus loss has already sent the time up to that point, so reporting here would count
        // it twice.
        if (!focusLostReported) {
            reportExposure();
        }
    }

    public final class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {
        @Override
        public final void onScrollChanged() {
            if (!hasReported) {
                // isShown requires this view and all of its ancestors to be visible and attached.
                if (hostView != null && visibleRect != null && hostView.isShown() && hostView.getVisibility() == View.VISIBLE) {
                    // Fills visibleRect with the on-screen part in root-view coordinates and
                    // returns false when none of the card is visible.
                    boolean visible = hostView.getGlobalVisibleRect(visibleRect);
                    if (visible) {
                        float targetVisibleSize = visibleRect.height();
                        float containerSize = hostView.getMeasuredHeight();
                        ExposureReporter exposureReporter = ExposureReporter.getInstance();
                        float targetRatio = exposureReporter.getVisibleRatio();
                        // Example: a measured height of 400 and ratio 0.5 give 200, so 201 visible
                        // pixels set the flag and exactly 200 do not.
                        if (targetVisibleSize > containerSize * targetRatio) {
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
            if (hasFocus) {
                // Regaining focus starts a new read period, so time spent without focus is not
                // counted.
                comeInTime = SystemClock.elapsedRealtime();
                focusLostReported = false;
            } else {
                // Losing focus sends the time since the last start; the flag set next stops
                // onDetachedFromWindow from sending it again.
                reportExposure();
                focusLostReported = true;
            }
        }
    }
}
