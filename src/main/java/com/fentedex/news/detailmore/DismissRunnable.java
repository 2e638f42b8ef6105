/*
 * Runnable that dismisses the ReportDialog it holds; ReportDialog posts it with a delay after a
 * save toggle succeeds.
 */
package com.fentedex.news.detailmore;

final class DismissRunnable implements Runnable
{
    private final ReportDialog dialogListener;

    public final void run()
    {
        this.dialogListener.dismiss();
    }

    DismissRunnable(ReportDialog dialogListener)
    {
        this.dialogListener = dialogListener;
    }
}
