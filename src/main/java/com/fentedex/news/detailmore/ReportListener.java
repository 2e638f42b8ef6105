/*
 * Callback fired when a not-interested or report action completes.
 */
package com.fentedex.news.detailmore;

public interface ReportListener {

    void onReport();
}
