/*
 * Declares one setter through which an implementing view receives a
 * ReportEvent.ReportEventBuilder.
 */
package com.fentedex.news.widget.base.exposure.view.report;

import com.fentedex.news.analytics.ReportEvent;

public interface ExposureView {
    void setViewReportBuilder(ReportEvent.ReportEventBuilder reportEventBuilder);
}
